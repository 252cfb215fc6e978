package dictionary;

import android.database.MatrixCursor;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Index pointer into a prefix-compressed word list
 */
public class PosIdx implements Parcelable, Cloneable {
    
	/**
	 * Number of the entry (word) in the list
	 */
	public int index;
	
	/**
	 * Offset of the entry in the binary data
	 */
	public int offset;
	
	/**
	 * Offset of the last absolute (uncompressed) entry at or before this entry
	 */
	public int lastAbsolute;
	
	/**
	 * Create index pointer 
	 *  
	 * @param index - Specifies value number
	 * @param offset - Specifies value offset
	 * @param lastAbsolute - Specifies offset of the last absolute entry
	 */
	public PosIdx(int index, int offset, int lastAbsolute) {
		this.index = index;
		this.offset = offset;
		this.lastAbsolute = lastAbsolute;
	}
	
	/**
	 * Object.clone works only because the class implements Cloneable; the three int fields make
	 * the shallow copy complete.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return copy();
	}
	
	
	/**
	 * Create index pointer for specified pos
	 *  
	 * @param pos - Target value index
	 * @param bytes - Binary data
	 * @param hasIds - True if every entry is followed by an id field
	 */
	public PosIdx( int pos, byte[] bytes, boolean hasIds ) {
		
		// Negative numbers are rejected up front; a number past the last word falls through every
		// block and fails at the end.
		if( pos < 0) 
			throw new RuntimeException( "PosIdx constructor failed due to wrong pos:" + pos );
		
		// reading to 3-bytes integer of term list length. 
		// Len of total idx list, including the 3 first bytes
		int totalIdxBytes = (((bytes[0] & 0xFF) << 8) | (bytes[1] & 0xFF)) << 8 | (bytes[2] & 0xFF);
		
		// k - pointer on current entry of index
		int k = 3;
		// Header after the 3-byte length: first word number of block 0, then a (block offset,
		// first word number) pair for each later block, all 3-byte big-endian. Block 0 starts
		// right after the header, at totalIdxBytes; a length of 0x00012C puts it at offset 300.
		int entryPos = totalIdxBytes;

		do {
			// reading index value of the first entry of the block
			int absIdx = (((bytes[k] & 0xFF) << 8) | (bytes[k+1] & 0xFF)) << 8 | (bytes[k+2] & 0xFF);
			k+=3;

			// non inclusive (in Java style) limit of the block
			int nextIdx;
			
			// Only when k reaches totalIdxBytes is this the last block, which runs to the end of
			// the data.
			if( k < totalIdxBytes ) {
				nextIdx = (((bytes[k] & 0xFF) << 8) | (bytes[k+1] & 0xFF)) << 8 | (bytes[k+2] & 0xFF);
				k+=3;
				
				// target lies in a later block
				if( pos >= ((((bytes[k] & 0xFF) << 8) | (bytes[k+1] & 0xFF)) << 8 | (bytes[k+2] & 0xFF)) ) {
					// The next block's first number was peeked without advancing k; the next pass
					// reads it again as absIdx.
					entryPos = nextIdx;
					// In a do-while, continue jumps to the condition, which still holds because
					// the peeked number lies before totalIdxBytes.
					continue;
				}
			}
			else 
				nextIdx = bytes.length;
			
			// offset of the last absolute entry
			int frontPos = -1; 
			int next;
			
			for( ; entryPos < nextIdx; entryPos = next ) {
				int dataPos = entryPos + 1;
				// Entry header byte. High bit set: an absolute entry whose low 7 bits give the
				// word length, and the whole word follows. Otherwise bits 4-6 count the new bytes
				// that follow (0-7) and bits 0-3 count the trailing characters dropped from the
				// previous word (0-15). A previous word of 5 characters and byte 0x23 keeps 2
				// characters and appends 2, giving 4.
				int b = bytes[ entryPos ];
				
				// absolute entry block
				if( (b & 0x80) != 0 ) { 
					next = dataPos + (b & 0x7F);
					// It becomes lastAbsolute so appendTo can rebuild the word from there.
					frontPos = entryPos;
				}
				// matched entry block
				else {
					next = dataPos + ((b & 0x70) >>> 4);
				}
				
				if( absIdx == pos ) {
					index = absIdx;
					offset = entryPos;
					lastAbsolute = frontPos;
					return;
				}
				
				// Id field after the word: 0xxxxxxx is a single byte, 10xxxxxx starts a 3-byte id,
				// and 11xxnnnn is a header byte followed by n 3-byte ids. 0xC2 skips 1 + 2*3 = 7
				// bytes.
				if( hasIds ) {
					if( (bytes[next] & 0x80) ==0 ) 
						next++;
					else if( (bytes[next] & 0xC0) ==0x80 ) 
						next+=3;
					else
						next += ( bytes[next] & 0x0F ) * 3 + 1;
				}
				// Word numbers inside a block are consecutive from the block's first number.
				absIdx++;
			}
		}
		while( k < totalIdxBytes );
		
		throw new RuntimeException("PosIdx constructor failed due to wrong pos:" + pos);
	}
	
	/**
	 * Moving cursor to next index element (word)
	 *  
	 * @param bytes - Binary data
	 * @param hasIds - True if every entry is followed by an id field
	 * @return Whether moved or not
	 */
	public boolean moveNext( byte[] bytes, boolean hasIds ) {
		// Same entry-size rule as in the constructor; k ends at the next entry header.
		int k = offset + 1;
		int next = bytes[offset];
		// absolute entry block
		if( (next & 0x80) != 0 ) 
			k += next & 0x7F;
		// matched entry block
		else 
			k += (next & 0x70) >>> 4;
		
		if( hasIds ) {
			if( (bytes[k] & 0x80) ==0 ) 
				k++;
			else if( (bytes[k] & 0xC0) ==0x80 ) 
				k+=3;
			else
				k += ( bytes[k] & 0x0F ) * 3 + 1;
		}
		
		// Check EOF
		if( k < bytes.length ) {
			// At the end of the data the fields stay unchanged and false is returned.
			index++;
			offset = k;
			// lastAbsolute follows the newest absolute entry so appendTo can rebuild from it.
			if( (bytes[ offset ] & 0x80) != 0 )
				lastAbsolute = offset;
			return true;
		}
		else
			return false;
	}

	
	
	/**
	 * Extract string by pos
	 * 
	 * @param bytes - Binary data
	 * @param hasIds - True if every entry is followed by an id field
	 * @param codec - Codec for conversion
	 * @return dictionary string
	 */
	public StringBuilder decode( byte[] bytes, boolean hasIds, Codec codec ) {
		StringBuilder sb = new StringBuilder();
		appendTo( sb, bytes, hasIds, codec, 0 );
		return sb;
	}
	
	/**
	 * Append string to specified string builder
	 * 
	 * @param sb - Target string builder
	 * @param bytes - Binary data
	 * @param hasIds - True if every entry is followed by an id field
	 * @param codec - Codec for conversion
	 * @param prefixLen - Number of trailing characters to leave out
	 */
	public void appendTo( StringBuilder sb, byte[] bytes, boolean hasIds, Codec codec, int prefixLen ) {
		
		// Offset 0 is the header's length field, never an entry, so 0 here means lastAbsolute was
		// not set.
		if( lastAbsolute == 0 )
			throw new RuntimeException( "PosIdx.getIndex: lastAbsolute not initialized" );

		// 128 bytes cover the longest absolute entry, 127 bytes.
		byte[] dest = new byte[128];
		int pos = lastAbsolute;
		int len = 0;
		
		while(true) {
			// Checked before pos advances; the word is complete once this entry's bytes are
			// applied.
			boolean isFound = offset == pos;
			int next = bytes[pos++];
			
			// absolute entry block
			if( (next & 0x80) != 0 ) { 
				len = next & 0x7F;
				System.arraycopy(bytes, pos, dest, 0, len);
				pos += len;
			}
			// matched entry block
			else {
				// Keep len minus the dropped count, then append; bytes in dest past the new len
				// are stale and never read.
				int start = len - (next & 0x0F);
				int cnt = (next & 0x70) >>> 4;
				System.arraycopy(bytes, pos, dest, start, cnt);
				len = start + cnt;
				pos += cnt;
			}
			
			if( isFound ) {
				// prefixLen trims characters from the end; decode passes 0 for the whole word.
				for( int i=0, end=len-prefixLen; i<end; i++ )
					sb.append(codec.decodeByte(dest[i]));
				return;
			}
			
			//skip id field
			if( hasIds ) {
				if( (bytes[pos] & 0x80) ==0 ) 
					pos++;
				else if( (bytes[pos] & 0xC0) ==0x80 ) 
					pos+=3;
				else
					pos += ( bytes[pos] & 0x0F ) * 3 + 1;
			}
		}
	}
	
	/**
	 * Extract string from vocabulary 
	 * @param p - Offset in binary data where the entry is stored
	 * @param bytes - Binary data
	 * @param hasIds - True if every entry is followed by an id field
	 * @param codec - Codec for conversion
	 * @return dictionary string or null if not found
	 */
	public static StringBuilder readAt( int p, byte[] bytes, boolean hasIds, Codec codec ) {
		if( p == -1 ) 
			return null;
		
		// absolute entry: the word is stored whole
		byte b = bytes[ p ];
		// An absolute entry needs no earlier words, so the header index is not consulted.
		if( (b & 0x80) != 0) {
			int len = b & 0x7F;
			p++;
			StringBuilder sb = new StringBuilder(len);
			for( int i=0; i<len; i++ )
					sb.append(codec.decodeByte(bytes[p+i]));
			return sb;
		}
		
		byte[] dest = new byte[128];
		
		// reading to 3-bytes integer of term list length. Len of total idx list, including the 3 first bytes
		int totalIdxBytes = (((bytes[0] & 0xFF) << 8) | (bytes[1] & 0xFF)) << 8 | (bytes[2] & 0xFF);
		
		int k = 3;
		int len = 0;
		int entryPos = totalIdxBytes;

		do {
			int absIdx = (((bytes[k] & 0xFF) << 8) | (bytes[k+1] & 0xFF)) << 8 | (bytes[k+2] & 0xFF);
			k+=3;

			int nextIdx;
			
			if( k < totalIdxBytes ) {
				nextIdx = (((bytes[k] & 0xFF) << 8) | (bytes[k+1] & 0xFF)) << 8 | (bytes[k+2] & 0xFF);
				k+=3;
				
				// target lies in a later block
				if( p >= nextIdx ) {
					entryPos = nextIdx;
					continue;
				}
			}
			else
				nextIdx = bytes.length;
			
			// first pass finds the entry, second pass restarts at its absolute entry to rebuild the word
			int frontPos = 0;
			int frontIdx = -1;
			// Matched entries depend on every entry back to the last absolute one, so the first
			// pass only tracks len and positions, and dest is filled on the replay.
			boolean rebuilding = false;
			
			while ( entryPos < nextIdx ) {
				int dataPos = entryPos + 1;
				int next = bytes[ entryPos ];
				int nextEntry;
				
				// absolute entry block
				if( (next & 0x80) != 0 ) { 
					if( rebuilding )
						System.arraycopy(bytes, dataPos, dest, 0, next & 0x7F);
					nextEntry = dataPos + (next & 0x7F);
					frontPos = entryPos;
					len = next & 0x7F;
					frontIdx = absIdx;
				}
				// matched entry block
				else {
					int start = len - (next & 0x0F);
					int cnt = (next & 0x70) >>> 4;
					if( rebuilding )
						System.arraycopy(bytes, dataPos, dest, start, cnt);
					len = start + cnt;
					nextEntry = dataPos + cnt;
				}
				
				if( p == entryPos ) {
					if( !rebuilding ) {
						rebuilding = true;
						// Replay from the absolute entry; only the byte offset decides the match.
						absIdx = frontIdx;
						entryPos = frontPos;
						continue;
					}
					StringBuilder sb = new StringBuilder(len);
					for( int i=0; i<len; i++ )
							sb.append(codec.decodeByte(dest[i]));
					return sb;
				}
				
				if( hasIds ) {
					if( (bytes[nextEntry] & 0x80) ==0 ) 
						nextEntry++;
					else if( (bytes[nextEntry] & 0xC0) ==0x80 ) 
						nextEntry+=3;
					else
						nextEntry += ( bytes[nextEntry] & 0x0F ) * 3 + 1;
				}
				absIdx++;
				entryPos = nextEntry;
			}
		}
		while( k < totalIdxBytes );
		
		return null;
	}
	
	
	/**
	 * Extract string from vocabulary by word number
	 * @param pos - Number of the word
	 * @param bytes - Binary data
	 * @param hasIds - True if every entry is followed by an id field
	 * @param codec - Codec for conversion
	 * @return dictionary string or null if not found
	 */
	public static StringBuilder readAtIndex( int pos, byte[] bytes, boolean hasIds, Codec codec ) {
		if( pos < 0 ) 
			return null;
		
		int len = 0;
		byte[] dest = new byte[128];
		
		// reading to 3-bytes integer of term list length. Len of total idx list, including the 3 first bytes
		int totalIdxBytes = (((bytes[0] & 0xFF) << 8) | (bytes[1] & 0xFF)) << 8 | (bytes[2] & 0xFF);
		
		// index value of the first entry of the first block
		int absIdx = (((bytes[3] & 0xFF) << 8) | (bytes[4] & 0xFF)) << 8 | (bytes[5] & 0xFF);
		// Unlike the other scans, the first word number is read once here and k then steps through
		// (offset, first number) pairs.
		int k = 6;
		int entryPos = totalIdxBytes;

		while( k<=totalIdxBytes ) {
			int nextIdx;
			
			if( k < totalIdxBytes ) {
				nextIdx = (((bytes[k] & 0xFF) << 8) | (bytes[k+1] & 0xFF)) << 8 | (bytes[k+2] & 0xFF);
				k+=3;
				
				int nextAbsIdx = (((bytes[k] & 0xFF) << 8) | (bytes[k+1] & 0xFF)) << 8 | (bytes[k+2] & 0xFF);
				// target lies in a later block
				if( pos >= nextAbsIdx ) {
					// The peeked number is consumed only when skipping, so it becomes absIdx for
					// the next block.
					k+=3;
					absIdx = nextAbsIdx;
					entryPos = nextIdx;
					continue;
				}
			}
			else {
				nextIdx = bytes.length;
				// the last block: the outer loop ends after its scan
				k++;
			}
			
			// first pass finds the entry, second pass restarts at its absolute entry to rebuild the word
			int frontPos = 0;
			boolean rebuilding = false;
			int frontIdx = -1; 

			while ( entryPos < nextIdx ) {
				int dataPos = entryPos + 1;
				int next = bytes[ entryPos ];
				int nextEntry;
				
				// absolute entry block
				if( (next & 0x80) != 0 ) { 
					if( rebuilding )
						System.arraycopy(bytes, dataPos, dest, 0, next & 0x7F);
					nextEntry = dataPos + (next & 0x7F);
					len = next & 0x7F;
					frontPos = entryPos;
					frontIdx = absIdx;
				}
				// matched entry block
				else {
					int start = len - (next & 0x0F);
					int cnt = (next & 0x70) >>> 4;
					if( rebuilding )
						System.arraycopy(bytes, dataPos, dest, start, cnt);
					len = start + cnt;
					nextEntry = dataPos + cnt;
				}
									
				if( absIdx == pos ) {
					if( !rebuilding ) {
						rebuilding = true;
						absIdx = frontIdx;
						entryPos = frontPos;
						continue;
					}
					StringBuilder sb = new StringBuilder(len);
					for( int i=0; i<len; i++ )
						sb.append(codec.decodeByte(dest[i]));
					return sb;
				}
				
				if( hasIds ) {
					if( (bytes[nextEntry] & 0x80) ==0 ) 
						nextEntry++;
					else if( (bytes[nextEntry] & 0xC0) ==0x80 ) 
						nextEntry+=3;
					else
						nextEntry += ( bytes[nextEntry] & 0x0F ) * 3 + 1;
				}
				absIdx++;
				entryPos = nextEntry;
			}
		}
		return null;
	}
	
	/**
	 * Matches all words that differ from the pattern by at most one character
	 * (one substitution, insertion or deletion)
	 * 
	 * @param p - Pattern
	 * @param bytes - Binary data
	 * @param hasIds - True if every entry is followed by an id field
	 * @param matrixCursor - Receiver of matched elements, may be null
	 * @param maxSearch - Max number elements to match
	 * @param codec - Codec for conversion
	 * @return matched strings separated by '|'
	 */
	protected static StringBuilder matchSimilar( byte[] p, byte[] bytes, boolean hasIds, MatrixCursor matrixCursor, int maxSearch, Codec codec ) {
		int length = p.length;
		if( length == 0 ) return null;

		byte[] dest = new byte[128];
		StringBuilder ans = new StringBuilder();
		byte[] sortKeys = codec.getSortKeys(), sortIndex = codec.getSortIndex();
		
		// The caller's pattern array is overwritten with its normalized sort values, the same
		// mapping applied to dictionary bytes below.
		for( int i=0; i<p.length; i++ ) 
			p[i] = sortIndex[ sortKeys[ p[i] & 0xFF ] & 0xFF ];

		// reading to 3-bytes integer of term list length. 
		// Len of total idx list, including the 3 first bytes
		int totalIdxBytes = (((bytes[0] & 0xFF) << 8) | (bytes[1] & 0xFF)) << 8 | (bytes[2] & 0xFF);
		
		int k = 3;
		int len = 0;
		int count = 0;
		int entryPos = totalIdxBytes;
		
		do {
			int wordIdx = (((bytes[k] & 0xFF) << 8) | (bytes[k+1] & 0xFF)) << 8 | (bytes[k+2] & 0xFF);
			k+=3;
			
			int nextIdx;
			if( k<totalIdxBytes ) {
				nextIdx = (((bytes[k] & 0xFF) << 8) | (bytes[k+1] & 0xFF)) << 8 | (bytes[k+2] & 0xFF);
				k+=3;
			}
			else 
				nextIdx = bytes.length;

			// skip the block if its first letter does not match
			if( p[0] != '?' && sortIndex[ sortKeys[ bytes[entryPos+1] & 0xFF ] & 0xFF ] != p[0] ) {
				// Compares the first character of the block's first entry, read right after its
				// header byte; a '?' in the first position scans every block.
				entryPos = nextIdx;
			}
			else {
				int prevCommon = 0;
				int idx = -1;
				while ( entryPos<nextIdx ) {
					int dataPos = entryPos + 1;
					int next = bytes[ entryPos ];
					int common;
					
					// absolute entry block
					if( (next & 0x80) != 0 ) { 
						System.arraycopy(bytes, dataPos, dest, 0, next & 0x7F);
						entryPos = dataPos + (next & 0x7F);
						common = 0;
						len = next & 0x7F;
					}
					// matched entry block
					else {
						common = len - (next & 0x0F);
						int cnt = (next & 0x70) >>> 4;
						System.arraycopy(bytes, dataPos, dest, common, cnt);
						len = common + cnt;
						entryPos = cnt + dataPos;
						// The first min(shared, prevCommon) characters are already known to equal
						// the pattern, so comparison resumes there instead of at 0.
						if( prevCommon <= common )
							common = prevCommon;
					}
					
					if( hasIds ) {
						if( (bytes[entryPos] & 0x80) ==0 ) {
							// The one-byte form is a delta from the previous id, and idx starts at
							// -1 in each block. A previous id of 40 and byte 0x03 give 43.
							idx = (bytes[entryPos] & 0x7F) + idx;
							entryPos++;
						}
						else if( (bytes[entryPos] & 0xC0) ==0x80 ) {
							// A 22-bit id from the low 6 bits and two more bytes: 0x81 0x02 0x03
							// gives 66051.
							idx = (((bytes[entryPos] & 0x3F) << 8) | (bytes[entryPos+1] & 0xFF)) << 8 | (bytes[entryPos+2] & 0xFF);
							entryPos+=3;
						}
						else {
							int n = bytes[entryPos] & 0x0F;
							entryPos++;
							// For an id list only the first id is kept.
							idx = (((bytes[entryPos] & 0x3F) << 8) | (bytes[entryPos+1] & 0xFF)) << 8 | (bytes[entryPos+2] & 0xFF);
							entryPos += n*3;
						}
					}
					else
						idx = wordIdx;
					
					// length of the common prefix of word and pattern
					for( ; common<length && common<len && sortIndex[ sortKeys[ dest[common] & 0xFF ] & 0xFF ] == p[common]; common++ ) {}
					
					boolean matched = false;
					// Same length: common stops at the first mismatch, which is skipped. An exact
					// match also passes, since j starts past len. Pattern cat and word cut give
					// common 1, then j reaches 3.
					if( length == len ) {
						// one substituted character
						int j;
						for( j=common+1; j<length && sortIndex[ sortKeys[ dest[j] & 0xFF ] & 0xFF ] == p[j]; j++ ) {}
						matched = j >= len;
					}
					else if( length == len-1 ) {
						// one character inserted in the word
						int j;
						// Word one longer: one word character is skipped at the mismatch. Pattern
						// cat and word cart give common 2, then dest[3] matches p[2].
						for( j=common; j<length && sortIndex[ sortKeys[ dest[j+1] & 0xFF ] & 0xFF ] == p[j]; j++ ) {}
						matched = j == length;
					}
					else if( length == len+1 ) {
						// one character missing in the word
						int j;
						// Pattern one longer: one pattern character is skipped. Pattern cart and
						// word cat give common 2, then dest[2] matches p[3].
						for( j=common; j<len && sortIndex[ sortKeys[ dest[j] & 0xFF ] & 0xFF ] == p[j+1]; j++ ) {}
						matched = j == len;
					}

					if( matched ) {
						StringBuilder sb = codec.decodeBytes(dest, len);
						if( ans.length()>0 )
							ans.append('|');
						ans.append(sb);
						if( matrixCursor != null )
							matrixCursor.addRow(new String[] { String.valueOf(idx), sb.toString(), String.valueOf(idx), "_-1" });
						
						count++;
						// maxSearch counts matches; a value of 0 or less still returns after the
						// first one.
						if( count>=maxSearch )
							return ans;
					}
					wordIdx++;
					prevCommon = common;
				}
			}
		}
		while( k < totalIdxBytes );
		
		return ans;
	}
	
	/**
	 * Matches words that start with (or, unless isWild, are equal to) the pattern
	 * 
	 * @param p - Pattern
	 * @param bytes - Binary data
	 * @param hasIds - True if every entry is followed by an id field
	 * @param isWild - True to match words that are longer than the pattern
	 * @param matrixCursor - Receiver of matched elements, may be null
	 * @param maxSearch - Max number elements to match
	 * @param codec - Codec for conversion
	 * @return first matched element or null
	 */
	protected static ConjugationTemplate searchForward( byte[] p, byte[] bytes, boolean hasIds, boolean isWild, MatrixCursor matrixCursor, int maxSearch, Codec codec ) {
		int length = p.length;
		if( length == 0 )
			return null;
		
		byte[] dest = new byte[128];
		byte[] sortKeys = codec.getSortKeys(), sortIndex = codec.getSortIndex();
		
		// Only sortKeys is applied here, keeping exact keys for the special-marker comparison;
		// sortIndex is applied at compare time.
		for( int i=0; i<p.length; i++ ) 
			p[i] = sortKeys[ p[i] & 0xFF ];
		
		// Flag - sample has symbols that differ from their sort index
		boolean markerHard = false;
		// Assignment inside the condition: markerHard ends true at the first pattern key that
		// differs from its sort index.
		for( byte b : p )
			if( markerHard = b != sortIndex[ b & 0xFF ] )
				break;
		
		// Mask of such symbols
		boolean[] specialMarkers = new boolean[ length ];
		// Positions marked here are compared by exact key, the rest by sort index only.
		if( markerHard ) 
			for( int i=0; i<length; i++ )
				specialMarkers[i] = p[i] != sortIndex[ p[i] & 0xFF ];
		
		// reading to 3-bytes integer of term list length. Len of total idx list, including the 3 first bytes
		int totalIdx = (((bytes[0] & 0xFF) << 8) | (bytes[1] & 0xFF)) << 8 | (bytes[2] & 0xFF);
		
		int k = 3;
		int len = 0;
		ConjugationTemplate firstMatch = null;  
		int entryPos = totalIdx;
		
		while(true) {
			int wordIdx = (((bytes[k] & 0xFF) << 8) | (bytes[k+1] & 0xFF)) << 8 | (bytes[k+2] & 0xFF);
			k+=3;
			
			int nextIdx;
			if( k < totalIdx ) {
				nextIdx = (((bytes[k] & 0xFF) << 8) | (bytes[k+1] & 0xFF)) << 8 | (bytes[k+2] & 0xFF);
				k+=3;
			}
			else nextIdx = bytes.length;
			
			// The header byte is sign-extended, so XOR with 0xFFFFFF80 yields the length of an
			// absolute entry: byte 0x85 is int 0xFFFFFF85, giving 5. A matched entry gives a
			// negative value, which fails the length checks.
			int firstLen = bytes[ entryPos ] ^ 0xFFFFFF80;
			blockScan: {
				// A block whose first word starts with another letter is skipped without scanning.
				if( sortIndex[ sortKeys[ bytes[entryPos+1] & 0xFF ] & 0xFF ] == sortIndex[ p[0] & 0xFF ] ) {
					if( firstLen > 1 && length > 1 ) {
						if( sortIndex[ sortKeys[ bytes[entryPos+2] & 0xFF ] & 0xFF ] != sortIndex[ p[1] & 0xFF ] )
							break blockScan;
						// next block starts with the same two letters: compare the third one
						if( firstLen > 2 && length > 2 && nextIdx != bytes.length && (bytes[nextIdx] ^ 0xFFFFFF80) > 1
								&& sortIndex[ sortKeys[ bytes[entryPos+1] & 0xFF ] & 0xFF ] == sortIndex[ sortKeys[ bytes[nextIdx+1] & 0xFF ] & 0xFF ]
								&& sortIndex[ sortKeys[ bytes[entryPos+2] & 0xFF ] & 0xFF ] == sortIndex[ sortKeys[ bytes[nextIdx+2] & 0xFF ] & 0xFF ] ) {
							// With the first two letters equal, a block whose third letter already
							// sorts above the pattern's ends the whole search with what was found
							// so far.
							if( (sortIndex[ sortKeys[ bytes[entryPos+3] & 0xFF ] & 0xFF ] & 0xFF) > (sortIndex[ p[2] & 0xFF ] & 0xFF) )
								return firstMatch;
							// If the next block's third letter is not above the pattern's, this
							// block is skipped and the search moves on.
							if( (sortIndex[ sortKeys[ bytes[nextIdx+3] & 0xFF ] & 0xFF ] & 0xFF) <= (sortIndex[ p[2] & 0xFF ] & 0xFF) )
								break blockScan;
						}
					}
					
					// position of an id list field, 0 if the entry has a single id
					int idListPos = 0;
					int prevCommon = 0;
					boolean found = false;
					// offset of the last absolute entry
					int frontPos = 0;
					int idx = -1;
					
					while( entryPos<nextIdx ) {
						int dataPos = entryPos + 1;
						int next = bytes[ entryPos ];
						int tailPos;
						int common;
						
						// absolute entry block
						if( (next & 0x80) != 0 ) { 
							common = 0;
							tailPos = dataPos + (next & 0x7F);
							prevCommon = 0;
							len = next & 0x7F;
							frontPos = entryPos;
						}
						// matched entry block
						else {
							common = len - (next & 0x0F);
							int cnt = (next & 0x70) >>> 4;
							len = common + cnt;
							tailPos = cnt + dataPos;
						}
						
						int nextEntry;
						if( hasIds ) {
							if( (bytes[tailPos] & 0x80) ==0 ) {
								idListPos = 0;
								idx = (bytes[tailPos] & 0x7F) + idx;
								tailPos++;
								nextEntry = tailPos;
							}
							else if( (bytes[tailPos] & 0xC0) ==0x80 ) {
								idListPos = 0;
								idx = (((bytes[tailPos] & 0x3F) << 8) | (bytes[tailPos+1] & 0xFF)) << 8 | (bytes[tailPos+2] & 0xFF);
								tailPos+=3;
								nextEntry = tailPos;
							}
							else {
								int n = bytes[tailPos] & 0x0F;
								int idPos = tailPos + 1;
								idx = (((bytes[idPos] & 0x3F) << 8) | (bytes[idPos+1] & 0xFF)) << 8 | (bytes[idPos+2] & 0xFF);
								nextEntry = n*3 + idPos;
								idListPos = tailPos;
							}
						}
						else {
							idx = wordIdx;
							nextEntry = tailPos;
						}
						
						// Shortcut using the prefix shared with the previous word. If this word
						// shares more than prevCommon characters, it fails at the same position
						// the previous word did. If it shares fewer and its first new character
						// differs from the pattern, sorted order rules out the rest of the block,
						// so the block is skipped. Once a match is found these shortcuts are off.
						if( common != prevCommon && !found
								&& (common >= prevCommon || sortIndex[ sortKeys[ bytes[entryPos+1] & 0xFF ] & 0xFF ] != sortIndex[ p[common] & 0xFF ]) ) {
							// the word left the matched prefix: no further word of the block can match
							if( common < prevCommon ) {
								entryPos = nextIdx;
								continue;
							}
							common = prevCommon;
						}
						else {
							// For a matched entry the bytes after the header start at position
							// common, so they are compared directly and copied into dest.
							int src = entryPos + 1;
							if( markerHard ) {
								for( ; common<length && common<len && (specialMarkers[common] ? sortKeys[ bytes[src] & 0xFF ]
										: sortIndex[ sortKeys[ bytes[src] & 0xFF ] & 0xFF ]) == p[common]; common++, src++ )
									dest[common] = bytes[src];
							}
							else {
								for( ; common<length && common<len && sortIndex[ sortKeys[ bytes[src] & 0xFF ] & 0xFF ] == p[common]; common++, src++ )
									dest[common] = bytes[src];
							}
							
							// Without isWild only words exactly as long as the pattern match.
							if( common >= length && (isWild || len == length) ) {
								// The unread tail is copied so dest holds the whole word for
								// decoding.
								if( isWild && common < len )
									System.arraycopy(bytes, src, dest, common, len - common);
								StringBuilder sb = codec.decodeBytes(dest, len);
								if( matrixCursor != null )
									matrixCursor.addRow(new String[] { String.valueOf(idx), sb.toString(), String.valueOf(idx), "_-1" });
								
								// Only the first match becomes the result; later matches only go
								// to the cursor.
								if( firstMatch == null ) {
									if( hasIds ) {
										if( idListPos != 0 ) {
											int n = bytes[idListPos] & 0x0F;
											idListPos++;
											int[] chain = new int[n];
											for( int u=0; u<n; u++ ) {
												chain[u] = (((bytes[idListPos] & 0x3F) << 8) | (bytes[idListPos+1] & 0xFF)) << 8
														| (bytes[idListPos+2] & 0xFF);
												idListPos += 3;
											}
											firstMatch = new ConjugationTemplate(wordIdx, entryPos, frontPos, sb, chain);
										}
										else
											firstMatch = new ConjugationTemplate(wordIdx, entryPos, frontPos, sb, new int[] { idx });
									}
									else
										firstMatch = new ConjugationTemplate(wordIdx, entryPos, frontPos, sb);
								}
								
								maxSearch--;
								if( maxSearch <= 0 )
									return firstMatch;
								// Matches are contiguous in sorted order, so the first non-match
								// after this ends the search.
								found = true;
							}
							else if( found )
								return firstMatch;
						}
						wordIdx++;
						prevCommon = common;
						entryPos = nextEntry;
					}
					nextIdx = entryPos;
				}
			}
			
			// Stops after the last block; k reaches totalIdx once that block's word number is
			// read.
			if( k >= totalIdx )
				return firstMatch;
			entryPos = nextIdx;
		}
	}
	
	/**
	 * Matches words with the pattern where '?' matches any character
	 * 
	 * @param p - Pattern
	 * @param bytes - Binary data
	 * @param hasIds - True if every entry is followed by an id field
	 * @param isWild - True to match words that are longer than the pattern
	 * @param matrixCursor - Receiver of matched elements, may be null
	 * @param maxSearch - Max number elements to match
	 * @param codec - Codec for conversion
	 * @return first matched element or null
	 */
	protected static ConjugationTemplate searchWild( byte[] p, byte[] bytes, boolean hasIds, boolean isWild, MatrixCursor matrixCursor, int maxSearch, Codec codec  ) {
		int length = p.length;
		if( length == 0 )
			return null;
		
		byte[] dest = new byte[128];
		byte[] sortKeys = codec.getSortKeys(), sortIndex = codec.getSortIndex();
		
		for( int i=0; i<p.length; i++ ) 
			p[i] = sortIndex[ sortKeys[ p[i] & 0xFF ] & 0xFF ];
		
		// reading to 3-bytes integer of term list length. Len of total idx list, including the 3 first bytes
		int totalIdx = (((bytes[0] & 0xFF) << 8) | (bytes[1] & 0xFF)) << 8 | (bytes[2] & 0xFF);
		
		int k = 3;
		int len = 0;
		ConjugationTemplate firstMatch = null;
		int entryPos = totalIdx;
	
		while(true) {
			int wordIdx = (((bytes[k] & 0xFF) << 8) | (bytes[k+1] & 0xFF)) << 8 | (bytes[k+2] & 0xFF);
			k+=3;
			
			int nextIdx;
			if( k < totalIdx ) {
				nextIdx = (((bytes[k] & 0xFF) << 8) | (bytes[k+1] & 0xFF)) << 8 | (bytes[k+2] & 0xFF);
				k+=3;
			}
			else nextIdx = bytes.length;
			
			// skip the block if its first letter does not match
			if( p[0] == '?' || sortIndex[ sortKeys[ bytes[entryPos+1] & 0xFF ] & 0xFF ] == p[0] ) {
				
				// position of an id list field, 0 if the entry has a single id
				int idListPos = 0;
				// Same shared-prefix resume as in matchSimilar, but every block whose first letter
				// fits is scanned to its end.
				int prevCommon = 0;
				// offset of the last absolute entry
				int frontPos = 0;
				int idx = -1;
				int nextEntry;
				
				for( ; entryPos<nextIdx; entryPos = nextEntry ) {
					int dataPos = entryPos + 1;
					int next = bytes[ entryPos ];
					int tailPos;
					int common;
					
					// absolute entry block
					if( (next & 0x80) != 0 ) { 
						System.arraycopy(bytes, dataPos, dest, 0, next & 0x7F);
						tailPos = dataPos + (next & 0x7F);
						common = 0;
						len = next & 0x7F;
						frontPos = entryPos;
					}
					// matched entry block
					else {
						common = len - (next & 0x0F);
						int cnt = (next & 0x70) >>> 4;
						System.arraycopy(bytes, dataPos, dest, common, cnt);
						len = common + cnt;
						tailPos = cnt + dataPos;
						if( prevCommon <= common )
							common = prevCommon;
					}
					
					if( hasIds ) {
						if( (bytes[tailPos] & 0x80) ==0 ) {
							idListPos = 0;
							idx = (bytes[tailPos] & 0x7F) + idx;
							tailPos++;
							nextEntry = tailPos;
						}
						else if( (bytes[tailPos] & 0xC0) ==0x80 ) {
							idListPos = 0;
							idx = (((bytes[tailPos] & 0x3F) << 8) | (bytes[tailPos+1] & 0xFF)) << 8 | (bytes[tailPos+2] & 0xFF);
							tailPos+=3;
							nextEntry = tailPos;
						}
						else {
							int n = bytes[tailPos] & 0x0F;
							int idPos = tailPos + 1;
							idx = (((bytes[idPos] & 0x3F) << 8) | (bytes[idPos+1] & 0xFF)) << 8 | (bytes[idPos+2] & 0xFF);
							nextEntry = n*3 + idPos;
							idListPos = tailPos;
						}
					}
					else {
						idx = wordIdx;
						nextEntry = tailPos;
					}
					
					// length of the common prefix of word and pattern
					for( ; common<length && common<len
							&& (sortIndex[ sortKeys[ dest[common] & 0xFF ] & 0xFF ] == p[common] || p[common] == '?'); common++ ) {}
					
					// With isWild a longer word matches when its first length characters fit the
					// pattern.
					if( length == len || isWild && length < len ) {
						int j;
						for( j=common; j<length
								&& (sortIndex[ sortKeys[ dest[j] & 0xFF ] & 0xFF ] == p[j] || p[j] == '?'); j++ ) {}
						
						if( j == length ) {
							StringBuilder sb = codec.decodeBytes(dest, len);
							if( matrixCursor != null ) 
								matrixCursor.addRow(new String[] { String.valueOf(idx), sb.toString(), String.valueOf(idx), "_-1" });
							
							if( firstMatch == null ) {
								if( hasIds ) {
									if( idListPos != 0 ) {
										int n = bytes[idListPos] & 0x0F;
										idListPos++;
										int[] chain = new int[n];
										for( int u=0; u<n; u++ ) {
											chain[u] = (((bytes[idListPos] & 0x3F) << 8) | (bytes[idListPos+1] & 0xFF)) << 8
													| (bytes[idListPos+2] & 0xFF);
											idListPos += 3;
										}
										firstMatch = new ConjugationTemplate(wordIdx, entryPos, frontPos, sb, chain);
									}
									else
										firstMatch = new ConjugationTemplate(wordIdx, entryPos, frontPos, sb, new int[] { idx });
								}
								else
									firstMatch = new ConjugationTemplate(wordIdx, entryPos, frontPos, sb);
							}
							
							maxSearch--;
							if( maxSearch <= 0 )
								return firstMatch;
						}
					}
					wordIdx++;
					prevCommon = common;
				}
				nextIdx = entryPos;
			}
			
			if( k >= totalIdx ) 
				return firstMatch;
			entryPos = nextIdx;
		}
	}
	
	/**
	 * Matches words with the pattern where '*' matches any sequence and '?' any character
	 * 
	 * @param p - Pattern
	 * @param bytes - Binary data
	 * @param hasIds - True if every entry is followed by an id field
	 * @param isWild - True to match words that are longer than the pattern
	 * @param matrixCursor - Receiver of matched elements, may be null
	 * @param maxSearch - Max number elements to match
	 * @param codec - Codec for conversion
	 * @return first matched element or null
	 */
	protected static ConjugationTemplate searchStar( byte[] p, byte[] bytes, boolean hasIds, boolean isWild, MatrixCursor matrixCursor, int maxSearch, Codec codec ) {
		int length = p.length;
		if( length == 0 ) 
			return null;

		int len = 0;
		byte[] dest = new byte[128];
		ConjugationTemplate firstMatch = null;
		byte[] sortKeys = codec.getSortKeys(), sortIndex = codec.getSortIndex();
		
		for( int i=0; i<p.length; i++ ) 
			p[i] = sortIndex[ sortKeys[ p[i] & 0xFF ] & 0xFF ];
		
		// position of the first '*' in the pattern
		int starIdx = 0;
		// starIdx equals length when the pattern has no '*'.
		while( starIdx<length && p[starIdx] != '*')
			++starIdx;
		
		// reading to 3-bytes integer of term list length. 
		// Len of total idx list, including the 3 first bytes
		int totalIdxBytes = (((bytes[0] & 0xFF) << 8) | (bytes[1] & 0xFF)) << 8 | (bytes[2] & 0xFF);

		int k = 3;
		int entryPos = totalIdxBytes;
		
		do {
			int wordIdx = (((bytes[k] & 0xFF) << 8) | (bytes[k+1] & 0xFF)) << 8 | (bytes[k+2] & 0xFF);
			k+=3;
			
			int nextIdx;
			if( k<totalIdxBytes ) {
				nextIdx = (((bytes[k] & 0xFF) << 8) | (bytes[k+1] & 0xFF)) << 8 | (bytes[k+2] & 0xFF);
				k+=3;
			}
			else 
				nextIdx = bytes.length;

			// position of an id list field, 0 if the entry has a single id
			int idListPos = 0;
			int idx = -1;
			// offset of the last absolute entry
			int frontPos = 0;
			int nextEntry;
			
			for( ; entryPos<nextIdx; entryPos = nextEntry ) {
				int dataPos = entryPos + 1;
				int next = bytes[ entryPos ];
				
				// absolute entry block
				if( (next & 0x80) != 0 ) { 
					System.arraycopy(bytes, dataPos, dest, 0, next & 0x7F);
					len = next & 0x7F;
					nextEntry = dataPos + (next & 0x7F);
					frontPos = entryPos;
				}
				// matched entry block
				else {
					int start = len - (next & 0x0F);
					int cnt = (next & 0x70) >>> 4;
					System.arraycopy(bytes, dataPos, dest, start, cnt);
					len = start + cnt;
					nextEntry = dataPos + cnt;
				}
				
				if( hasIds ) {
					if( (bytes[nextEntry] & 0x80) ==0 ) {
						idListPos = 0;
						idx = (bytes[nextEntry] & 0x7F) + idx;
						nextEntry++;
					}
					else if( (bytes[nextEntry] & 0xC0) ==0x80 ) {
						idListPos = 0;
						idx = (((bytes[nextEntry] & 0x3F) << 8) | (bytes[nextEntry+1] & 0xFF)) << 8 | (bytes[nextEntry+2] & 0xFF);
						nextEntry+=3;
					}
					else {
						int n = bytes[nextEntry] & 0x0F;
						int idPos = nextEntry + 1;
						idx = (((bytes[idPos] & 0x3F) << 8) | (bytes[idPos+1] & 0xFF)) << 8 | (bytes[idPos+2] & 0xFF);
						idListPos = nextEntry;
						nextEntry = n*3 + idPos;
					}
				}
				else
					idx = wordIdx;
				
				// the part of the pattern before the first '*' must match the start of the word
				int i = 0;
				boolean prefixMatched = true;
				// Word and pattern positions stay aligned up to the first '*', so i serves as both
				// in matchStar.
				for( ; i<len && i<starIdx; i++ ) {
					if( p[i] != sortIndex[ sortKeys[ dest[i] & 0xFF ] & 0xFF ] && p[i] != '?' ) {
						prefixMatched = false;
						break;
					}
				}
				
				if( prefixMatched && matchStar(i, p, length, dest, len, isWild, sortKeys, sortIndex) ) {
					StringBuilder sb = codec.decodeBytes(dest, len);
					if( matrixCursor != null ) 
						matrixCursor.addRow(new String[] { String.valueOf(idx), sb.toString(), String.valueOf(idx), "_-1" });
					
					if( firstMatch == null ) {
						if( hasIds ) {
							if( idListPos != 0 ) {
								int n = bytes[idListPos] & 0x0F;
								idListPos++;
								int[] chain = new int[n];
								for( int u=0; u<n; u++ ) {
									chain[u] = (((bytes[idListPos] & 0x3F) << 8) | (bytes[idListPos+1] & 0xFF)) << 8 | (bytes[idListPos+2] & 0xFF);
									idListPos += 3;
								}
								firstMatch = new ConjugationTemplate(wordIdx, entryPos, frontPos, sb, chain);
							}
							else
								firstMatch = new ConjugationTemplate(wordIdx, entryPos, frontPos, sb, new int[] { idx });
						}
						else
							firstMatch = new ConjugationTemplate(wordIdx, entryPos, frontPos, sb);
					}
					
					maxSearch--;
					if( maxSearch <= 0 )
						return firstMatch;
				}
				wordIdx++;
			}
		}
		while( k < totalIdxBytes );
		
		return firstMatch;
	}
	
	/**
	 * Matches the rest of a word with the rest of a pattern containing '*' and '?'
	 * 
	 * @param wordPos - Start position in both word and pattern
	 * @param p - Pattern
	 * @param length - Length of the pattern
	 * @param word - Word
	 * @param wordLen - Length of the word
	 * @param isWild - True to match words that are longer than the pattern
	 * @param sortKeys - Codec sort keys
	 * @param sortIndex - Codec sort index
	 * @return whether matched
	 */
	public static boolean matchStar( int wordPos, byte[] p, int length, byte[] word, int wordLen, boolean isWild, byte[] sortKeys, byte[] sortIndex ) {
		// pattern position after the last '*' and word position to retry from
		int afterStar = -1;
		int retryPos = -1;
		int patPos = wordPos;
		
		while( wordPos < wordLen ) {
			// With isWild an exhausted pattern accepts any remaining characters.
			if( patPos == length && isWild )
				return true;
			
			if( patPos < length && p[patPos] == '*' ) {
				afterStar = patPos + 1;
				if( afterStar != length ) {
					patPos = afterStar;
					// The '*' first matches nothing; on each mismatch retryPos lets it take one
					// more character. For pattern a*c and word abbc, the '*' grows to cover bb and
					// then c matches.
					retryPos = wordPos + 1;
					continue;
				}
				// trailing '*' matches the rest
				return true;
			}
			else {
				if( patPos < length && (p[patPos] == sortIndex[ sortKeys[ word[wordPos] & 0xFF ] & 0xFF ] || p[patPos] == '?') ) {
					patPos++;
					wordPos++;
					continue;
				}
				// let the last '*' take one more character
				if( afterStar != -1 ) {
					wordPos = retryPos;
					retryPos++;
					patPos = afterStar;
					continue;
				}
			}
			return isWild;
		}
		
		// Once the word is used up, only trailing '*' characters may remain.
		for( ; patPos < length && p[patPos] == '*'; patPos++ ) {}
		return patPos == length;
	}

	/**
	 * Reads in the order writeToParcel writes; both must change together.
	 */
	private PosIdx( Parcel in ) {
		index = in.readInt();
		offset = in.readInt();
		lastAbsolute = in.readInt();
	}

	@Override
	public int describeContents() {
		// No file descriptors are written to the parcel.
		return 0;
	}
	
    public static final Parcelable.Creator<PosIdx> CREATOR = new Parcelable.Creator<PosIdx>()
    {
        public PosIdx createFromParcel(Parcel in) {
            return new PosIdx(in);
        }

        public PosIdx[] newArray(int size) {
            return new PosIdx[size];
        }
    };

	/**
	 * The order must match the private Parcel constructor.
	 */
	public void writeToParcel(Parcel dest, int flags) {
	    dest.writeInt(index);
	    dest.writeInt(offset);
    	dest.writeInt(lastAbsolute);
	}
	
	public PosIdx copy() throws CloneNotSupportedException {
		return (PosIdx) super.clone();
	}	
	
}
