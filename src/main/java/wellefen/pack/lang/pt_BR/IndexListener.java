/*
 * Single-method callback receiving the integer position of a selected item.
 */
package wellefen.pack.lang.pt_BR;

interface IndexListener {
    void onItemSelected(int position);
}
