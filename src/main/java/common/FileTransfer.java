package common;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.snackbar.Snackbar;

import org.json.JSONException;
import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;

import wellefen.pack.lang.pt_BR.R;

/**
 * Moves the notes file in and out of the app: export to a document, share an exported file, save
 * a copy in the app's folder, import from a document, a chosen file or any URI. Results arrive
 * through handleResult (request codes 42, 43, 44) and onPermissionGranted.
 */
public class FileTransfer {
    private static final int PERMISSION_SAVE = 1;
    private static final int PERMISSION_CHOOSE = 2;

    private final AppCompatActivity activity;
    private final NoteListHost host;
    private final String mimeType;
    private final String folder;
    private String pendingName;
    private int pendingColor;

    /**
     * plainText: the file is shared as text/plain rather than as a binary file. dataSource: the
     * folder, under the external storage, of saved copies.
     */
    public FileTransfer(AppCompatActivity activity, NoteListHost host, boolean plainText, String dataSource) {
        this.activity = activity;
        this.host = host;
        this.mimeType = plainText ? "text/plain" : "application/octet-stream";
        this.folder = dataSource;
    }

    private void say(String text) {
        Snackbar.make(activity.findViewById(android.R.id.content), text, Snackbar.LENGTH_SHORT).show();
    }

    /** Asks for a document to write the notes into; false if no app can create one. */
    public boolean exportToDocument(String fileName) {
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(mimeType);
        intent.putExtra(Intent.EXTRA_TITLE, fileName);
        return host.launchSafIntent(intent);
    }

    /**
     * Writes the notes into the cache folder that the FileProvider's paths (pathsRes) share, and
     * offers the file to the apps that take it.
     */
    public void exportFile(int textColor, String fileName, String title, String authority, int pathsRes) {
        File file = new File(new File(activity.getCacheDir(), cachePath(pathsRes)), fileName);
        if (writeFile(file)) {
            Intent send = new Intent(Intent.ACTION_SEND);
            send.setType(mimeType);
            send.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity, authority, file));
            send.putExtra(Intent.EXTRA_SUBJECT, title);
            send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            host.launchExportIntent(Intent.createChooser(send, title));
        }
    }

    /** The path of the first cache-path of a FileProvider paths resource. */
    private String cachePath(int pathsRes) {
        try (XmlResourceParser parser = activity.getResources().getXml(pathsRes)) {
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "cache-path".equals(parser.getName())) {
                    return parser.getAttributeValue(null, "path");
                }
            }
        } catch (Exception e) {
            Log.w("FileTransfer", e);
        }
        return ".";
    }

    private boolean writeFile(File file) {
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(host.exportNotesJson().getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException | JSONException e) {
            Log.w("FileTransfer", e);
            say(activity.getString(R.string.export_failed));
            return false;
        }
    }

    private File localFolder() {
        return new File(Environment.getExternalStorageDirectory(), folder);
    }

    /** The legacy storage needs a permission up to API 29; true when it is there or asked for. */
    private boolean needPermission(String permission, int requestCode) {
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        ActivityCompat.requestPermissions(activity, new String[] {permission}, requestCode);
        return true;
    }

    /** Saves a copy of the notes file in the app's folder; from API 30 into a document. */
    public void saveCopy(String fileName, String title) {
        if (Build.VERSION.SDK_INT > 29) {
            exportToDocument(fileName);
            return;
        }
        pendingName = fileName;
        if (!needPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, PERMISSION_SAVE)) {
            writeCopy();
        }
    }

    private void writeCopy() {
        File file = new File(localFolder(), pendingName);
        if (writeFile(file)) {
            say(activity.getString(R.string.saved_copy, file.getPath()));
        }
    }

    /** Asks for a document of the type to import. */
    public void openDocument(String type, boolean multiple) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(type);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiple);
        host.launchDocumentIntent(intent);
    }

    /** Lists the files of the app's folder; the one picked is imported. */
    public void showFileChooser(int textColor) {
        pendingColor = textColor;
        if (!needPermission(Manifest.permission.READ_EXTERNAL_STORAGE, PERMISSION_CHOOSE)) {
            chooseFile();
        }
    }

    private void chooseFile() {
        File[] files = localFolder().listFiles(File::isFile);
        if (files == null || files.length == 0) {
            say(activity.getString(R.string.no_files));
            return;
        }
        Arrays.sort(files);
        ArrayList<ListItem> items = new ArrayList<>();
        for (File file : files) {
            items.add(new ListItem(file, file.getName(), 0,
                    DateFormat.getDateTimeInstance().format(file.lastModified())));
        }
        new MaterialAlertDialogBuilder(activity)
                .setTitle(R.string.choose_file)
                .setAdapter(new ItemAdapter(activity, R.layout.folder_item, items, pendingColor),
                        (dialog, which) -> importFromUri(Uri.fromFile((File) items.get(which).tag)))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public void onPermissionGranted(int requestCode) {
        if (requestCode == PERMISSION_SAVE) {
            writeCopy();
        } else if (requestCode == PERMISSION_CHOOSE) {
            chooseFile();
        }
    }

    /** Reads a notes file and hands its text to the host to import. */
    public void importFromUri(Uri uri) {
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                text.write(buffer, 0, n);
            }
            boolean imported = host.importNotesJson(text.toString("UTF-8"));
            say(activity.getString(imported ? R.string.import_done : R.string.import_failed));
        } catch (IOException | JSONException e) {
            Log.w("FileTransfer", e);
            say(activity.getString(R.string.import_failed));
        }
    }

    /**
     * Handles the pickers' results: 43 is the document to export into, 44 the document to import;
     * 42, the share chooser, needs nothing. False for any other request.
     */
    public boolean handleResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != 42 && requestCode != 43 && requestCode != 44) {
            return false;
        }
        if (requestCode != 42 && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            if (requestCode == 44) {
                importFromUri(data.getData());
            } else {
                try (OutputStream out = activity.getContentResolver().openOutputStream(data.getData())) {
                    out.write(host.exportNotesJson().getBytes(StandardCharsets.UTF_8));
                    say(activity.getString(R.string.export_done));
                } catch (IOException | JSONException e) {
                    Log.w("FileTransfer", e);
                    say(activity.getString(R.string.export_failed));
                }
            }
        }
        return true;
    }
}
