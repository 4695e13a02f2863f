/*
 * Decompresses an in-memory gzip byte array into a new array sized from the length field in the
 * trailer. gunzip checks and skips the header, then decodes deflate blocks of the stored,
 * fixed-code and dynamic-code kinds. It uses readBits for raw fields and decodeSymbol for Huffman
 * symbols, and buildHuffman and readCodeLengths supply the trees. All these methods share the
 * static input position and partial-byte bit buffer, which gunzip resets at each call, so every
 * read has to happen in stream order. The static initializer fills the length, distance and
 * code-order tables before any call.
 */
package unnamed;

import java.io.IOException;

public final class GzipDecoder {
   /**
    * Extra bit counts for length codes, indexed by code minus 257; slots never assigned stay 0.
    */
   private static final int[] lengthExtraBits;
   /**
    * Base match length for each length code; the extra bits are added to it.
    */
   private static final int[] lengthBase;
   /**
    * Extra bit counts for distance codes 0 to 29, used with distBase the same way as the length
    * tables.
    */
   private static final int[] distExtraBits;
   private static final int[] distBase;
   /**
    * Order in which a dynamic block sends the 3-bit lengths of the code-length alphabet.
    */
   private static final int[] codeOrder;
   private static int inPos;
   /**
    * bitBuf holds the byte being read and bitCount how many of its bits are used; 0 means the next
    * read loads a fresh byte at inPos.
    */
   private static int bitBuf;
   private static int bitCount;

   public static byte[] gunzip(byte[] data) throws IOException {
      // Reset the shared reader state so leftovers from an earlier call are not carried in.
      bitCount = 0;
      bitBuf = 0;
      inPos = 0;
      // Header fields are little-endian, so the first two bytes must form the gzip identifier, and
      // only compression method 8 (deflate) is accepted.
      if(readBits(data, 16) == 35615 && readBits(data, 8) == 8) {
         int flags = readBits(data, 8);
         // Skip the modification time, extra-flags and OS bytes. Moving inPos directly works only
         // because every read so far ended on a byte boundary, which leaves bitCount at 0.
         inPos += 6;
         // The flag bits are skipped in this order: 4 is an extra field with a 16-bit length, 8 a
         // zero-ended name, 16 a zero-ended comment, 2 a 2-byte header CRC.
         if((flags & 4) != 0) {
            inPos += readBits(data, 16);
         }

         if((flags & 8) != 0) {
            while(data[inPos++] != 0) {
               ;
            }
         }

         if((flags & 16) != 0) {
            while(data[inPos++] != 0) {
               ;
            }
         }

         if((flags & 2) != 0) {
            inPos += 2;
         }

         int headerEnd = inPos;
         // The last four bytes give the uncompressed size, little-endian; after reading it,
         // decoding resumes at the header end.
         inPos = data.length - 4;
         int outSize = readBits(data, 16);
         outSize |= readBits(data, 16) << 16;
         // deflate cannot expand its input by more than 1032:1
         if(outSize < 0 || outSize > data.length * 1032L) {
            throw new IOException("Invalid GZIP format");
         }

         byte[] out = new byte[outSize];
         int outPos = 0;
         inPos = headerEnd;

         int lastBlock;
         do {
            // Each block starts with a final-block bit and a 2-bit type: 0 is stored, 2 is dynamic
            // codes, and any other value uses the fixed codes built below.
            lastBlock = readBits(data, 1);
            int blockType;
            if((blockType = readBits(data, 2)) != 0) {
               int[] literalTree;
               int[] distTree;
               if(blockType == 2) {
                  // Each count is sent minus its minimum: 257 to 288 literal/length lengths, 1 to
                  // 32 distance lengths, 4 to 19 code-length lengths.
                  int literalCount = readBits(data, 5) + 257;
                  int distCount = readBits(data, 5) + 1;
                  int codeLengthCount = readBits(data, 4) + 4;
                  byte[] codeLengths = new byte[19];

                  int index;
                  for(index = 0; index < codeLengthCount; ++index) {
                     // Lengths that are not sent stay 0, so those code-length symbols get no code.
                     codeLengths[codeOrder[index]] = (byte)readBits(data, 3);
                  }

                  // distTree holds the code length tree until it is rebuilt below. The literal and
                  // distance lengths are one sequence, so a repeat may run across the two.
                  distTree = buildHuffman(codeLengths, 18);
                  codeLengths = readCodeLengths(data, distTree, literalCount + distCount);
                  // maxSymbol limits the literal tree to the first literalCount lengths of the
                  // shared sequence.
                  literalTree = buildHuffman(codeLengths, literalCount - 1);
                  byte[] distLengths = new byte[distCount];
                  System.arraycopy(codeLengths, literalCount, distLengths, 0, distCount);
                  distTree = buildHuffman(distLengths, distCount - 1);
               } else {
                  // Fixed codes: literals 0-143 get 8 bits, 144-255 get 9, 256-279 get 7 and
                  // 280-287 get 8, and all 32 distance codes get 5 bits.
                  byte[] lengths = new byte[288];

                  int index;
                  for(index = 0; index < 144; index++) {
                     lengths[index] = 8;
                  }

                  for(index = 144; index < 256; index++) {
                     lengths[index] = 9;
                  }

                  for(index = 256; index < 280; index++) {
                     lengths[index] = 7;
                  }

                  for(index = 280; index < 288; index++) {
                     lengths[index] = 8;
                  }

                  literalTree = buildHuffman(lengths, 287);
                  lengths = new byte[32];

                  for(index = 0; index < lengths.length; index++) {
                     lengths[index] = 5;
                  }

                  distTree = buildHuffman(lengths, 31);
               }

               int length;
               int symbol;
               // Symbols below 256 are literal bytes, 256 ends the block, and higher symbols are
               // match lengths followed by a distance symbol.
               while((symbol = decodeSymbol(data, literalTree)) != 256) {
                  if(symbol > 256) {
                     symbol -= 257;
                     if(symbol > 28) {
                        throw new IOException("Invalid GZIP format");
                     }

                     // Example: symbol 266 gives index 9, base 13 and 1 extra bit, so the length
                     // is 13 or 14.
                     length = lengthBase[symbol];
                     if(lengthExtraBits[symbol] > 0) {
                        length += readBits(data, lengthExtraBits[symbol]);
                     }

                     symbol = decodeSymbol(data, distTree);
                     if(symbol >= distBase.length) {
                        throw new IOException("Invalid GZIP format");
                     }

                     // Example: distance symbol 4 has base 5 and 1 extra bit, so the distance is 5
                     // or 6.
                     int distance = distBase[symbol];
                     if(distExtraBits[symbol] > 0) {
                        distance += readBits(data, distExtraBits[symbol]);
                     }

                     // Rejects a match that reaches before the start of the output or past its
                     // end; when outPos is 0, every match is rejected.
                     if(distance > outPos || length > out.length - outPos) {
                        throw new IOException("Invalid GZIP format");
                     }

                     // symbol now holds the start of the back-reference
                     symbol = outPos - distance;

                     // arraycopy treats overlapping ranges as if it went through a temporary copy,
                     // so one overlapping copy would not repeat the pattern. The loop copies
                     // chunks of distance bytes and doubles distance each time. outPos minus
                     // symbol always equals distance, so each chunk's source ends where its
                     // destination begins. Example: distance 1 and length 5 copy 1 byte, then 2,
                     // then the last 2, which gives five copies of the byte just before the match.
                     for(; distance < length; distance <<= 1) {
                        System.arraycopy(out, symbol, out, outPos, distance);
                        outPos += distance;
                        length -= distance;
                     }

                     System.arraycopy(out, symbol, out, outPos, length);
                     outPos += length;
                  } else {
                     if(outPos >= out.length) {
                        throw new IOException("Invalid GZIP format");
                     }

                     out[outPos++] = (byte)symbol;
                  }
               }
            } else {
               // A stored block is byte aligned: clearing bitCount drops the rest of the current
               // byte. The 16-bit length and its complement are then read as whole bytes, and the
               // complement is discarded.
               bitCount = 0;
               int storedLength = readBits(data, 16);
               readBits(data, 16);
               if(storedLength > data.length - inPos || storedLength > out.length - outPos) {
                  throw new IOException("Invalid GZIP format");
               }

               System.arraycopy(data, inPos, out, outPos, storedLength);
               inPos += storedLength;
               outPos += storedLength;
            }
         } while(lastBlock == 0);

         // Because the array is sized from the trailer, any bytes the blocks do not write stay
         // zero.
         return out;
      } else {
         throw new IOException("Invalid GZIP format");
      }
   }

   /**
    * Returns the next count bits, least significant first, as deflate packs them. Example: with
    * bitCount 3 and count 7, the 5 unused bits of bitBuf become the low bits and one new byte
    * supplies bit 5 and up. bitCount then becomes (3 + 7) & 7 = 2, the bits used from the new
    * byte.
    */
   private static int readBits(byte[] data, int count) {
      int result;
      if(bitCount == 0) {
         result = bitBuf = data[inPos++] & 255;
      } else {
         result = bitBuf >> bitCount;
      }

      for(int shift = 8 - bitCount; shift < count; shift += 8) {
         bitBuf = data[inPos++] & 255;
         result |= bitBuf << shift;
      }

      bitCount = bitCount + count & 7;
      // Masks off the bits beyond count that came in with the loaded bytes.
      return result & (1 << count) - 1;
   }

   /**
    * Walks the tree from the root one bit at a time, low bit of each byte first. A 0 bit takes the
    * child in the high half and a 1 bit the child in the low half. A negative node is a leaf, and
    * its low 16 bits are the symbol. Because it shares bitBuf and bitCount with readBits, the two
    * can be mixed at any bit position.
    */
   private static int decodeSymbol(byte[] data, int[] tree) {
      int node = tree[0];

      while(node >= 0) {
         if(bitCount == 0) {
            bitBuf = data[inPos++] & 255;
         }

         if((bitBuf & 1 << bitCount) == 0) {
            node = tree[node >> 16];
         } else {
            node = tree[node & '\uffff'];
         }

         ++bitCount;
         bitCount &= 7;
      }

      return node & '\uffff';
   }

   /**
    * Decodes count lengths with the code-length tree: symbols 0-15 are lengths, 16 repeats the
    * previous length 3-6 times, 17 writes 3-10 zeros and 18 writes 11-138 zeros.
    */
   private static byte[] readCodeLengths(byte[] data, int[] tree, int count) {
      byte[] lengths = new byte[count];
      int pos = 0;
      int previous = 0;

      while(pos < count) {
         int symbol = decodeSymbol(data, tree);
         if(symbol >= 16) {
            int repeat;
            if(symbol == 16) {
               repeat = 3 + readBits(data, 2);
               symbol = previous;
            } else {
               repeat = symbol == 17?3 + readBits(data, 3):11 + readBits(data, 7);
               symbol = 0;
            }

            while(repeat-- > 0) {
               lengths[pos++] = (byte)symbol;
            }
         } else {
            lengths[pos++] = (byte)symbol;
         }

         // After a 17 or 18, previous becomes 0, so a following 16 repeats zeros.
         previous = symbol;
      }

      return lengths;
   }

   // Tree nodes keep the 0-branch child in the high 16 bits and the 1-branch child in the low 16 bits;
   // leaves have the sign bit set and the symbol in the low bits.
   private static int[] buildHuffman(byte[] lengths, int maxSymbol) {
      // Builds a canonical code for symbols 0..maxSymbol. It counts codes per length, works out
      // the first code of each length, then assigns codes in symbol order and inserts each one
      // most significant bit first. Example: lengths 2, 1, 3, 3 give first codes 0, 2, 6 for
      // lengths 1-3, so the codes are 10, 0, 110 and 111.
      int[] lengthCounts = new int[17];

      int index;
      for(index = 0; index <= maxSymbol; ++index) {
         lengthCounts[lengths[index]]++;
      }

      // Zero-length symbols get no code and must not shift the first codes.
      lengthCounts[0] = 0;
      int code = 0;
      int[] nextCode = new int[17];

      for(index = 1; index <= 16; ++index) {
         // + binds tighter than <<, so this is (code + count of the next-shorter length) shifted
         // left once.
         code = code + lengthCounts[index - 1] << 1;
         nextCode[index] = code;
      }

      int[] tree = new int[(maxSymbol << 1) + 16];
      // Node 0 is the root and is never anyone's child, so a child field of 0 means the child is
      // not allocated yet.
      int nextNode = 1;

      for(index = 0; index <= maxSymbol; ++index) {
         if(lengths[index] != 0) {
            code = nextCode[lengths[index]]++;
            int node = 0;

            for(int bit = lengths[index] - 1; bit >= 0; --bit) {
               int child;
               if((code & 1 << bit) == 0) {
                  if((child = tree[node] >> 16) == 0) {
                     tree[node] |= nextNode << 16;
                     node = nextNode++;
                  } else {
                     node = child;
                  }
               } else if((child = tree[node] & '\uffff') == 0) {
                  tree[node] |= nextNode;
                  node = nextNode++;
               } else {
                  node = child;
               }
            }

            // The final node on the path becomes a leaf: the sign bit stops decodeSymbol and the
            // low bits hold the symbol.
            tree[node] = Integer.MIN_VALUE | index;
         }
      }

      return tree;
   }

   static {
      // Slots that are never assigned keep the default 0, for example the extra bits of the first
      // eight length codes and codeOrder[3].
      int[] table;
      (table = new int[31])[8] = 1;
      table[9] = 1;
      table[10] = 1;
      table[11] = 1;
      table[12] = 2;
      table[13] = 2;
      table[14] = 2;
      table[15] = 2;
      table[16] = 3;
      table[17] = 3;
      table[18] = 3;
      table[19] = 3;
      table[20] = 4;
      table[21] = 4;
      table[22] = 4;
      table[23] = 4;
      table[24] = 5;
      table[25] = 5;
      table[26] = 5;
      table[27] = 5;
      table[29] = 99;
      table[30] = 99;
      lengthExtraBits = table;
      (table = new int[31])[0] = 3;
      table[1] = 4;
      table[2] = 5;
      table[3] = 6;
      table[4] = 7;
      table[5] = 8;
      table[6] = 9;
      table[7] = 10;
      table[8] = 11;
      table[9] = 13;
      table[10] = 15;
      table[11] = 17;
      table[12] = 19;
      table[13] = 23;
      table[14] = 27;
      table[15] = 31;
      table[16] = 35;
      table[17] = 43;
      table[18] = 51;
      table[19] = 59;
      table[20] = 67;
      table[21] = 83;
      table[22] = 99;
      table[23] = 115;
      table[24] = 131;
      table[25] = 163;
      table[26] = 195;
      table[27] = 227;
      table[28] = 258;
      lengthBase = table;
      int[] distTable;
      (distTable = new int[30])[4] = 1;
      distTable[5] = 1;
      distTable[6] = 2;
      distTable[7] = 2;
      distTable[8] = 3;
      distTable[9] = 3;
      distTable[10] = 4;
      distTable[11] = 4;
      distTable[12] = 5;
      distTable[13] = 5;
      distTable[14] = 6;
      distTable[15] = 6;
      distTable[16] = 7;
      distTable[17] = 7;
      distTable[18] = 8;
      distTable[19] = 8;
      distTable[20] = 9;
      distTable[21] = 9;
      distTable[22] = 10;
      distTable[23] = 10;
      distTable[24] = 11;
      distTable[25] = 11;
      distTable[26] = 12;
      distTable[27] = 12;
      distTable[28] = 13;
      distTable[29] = 13;
      distExtraBits = distTable;
      distBase = new int[]{1, 2, 3, 4, 5, 7, 9, 13, 17, 25, 33, 49, 65, 97, 129, 193, 257, 385, 513, 769, 1025, 1537, 2049, 3073, 4097, 6145, 8193, 12289, 16385, 24577};
      (table = new int[19])[0] = 16;
      table[1] = 17;
      table[2] = 18;
      table[4] = 8;
      table[5] = 7;
      table[6] = 9;
      table[7] = 6;
      table[8] = 10;
      table[9] = 5;
      table[10] = 11;
      table[11] = 4;
      table[12] = 12;
      table[13] = 3;
      table[14] = 13;
      table[15] = 2;
      table[16] = 14;
      table[17] = 1;
      table[18] = 15;
      codeOrder = table;
   }
}
