/*
 * Builds the standard Base64 alphabet tables once, when the class loads. encode turns a byte array
 * into Base64 text with '=' padding, a newline after every 76 output characters, and a final
 * newline. encode reads only ENCODE_TABLE. DECODE_TABLE is filled as the reverse mapping: each
 * alphabet character holds its 6-bit value and every other slot holds -1.
 */
package unnamed;

/**
 * Base64 encoding.
 */
final public class Base64 {

    /**
     * Table for converting 6 bit binary numbers to printable characters
     */
    public final static char[] ENCODE_TABLE = new char[64];

    /**
     * Table for converting printable characters to 6 bit binary numbers,
     * -1 for characters outside the alphabet
     */
    public final static byte[] DECODE_TABLE = new byte[255];

    static {
        // Every slot starts as -1, so only the 64 alphabet characters set below get a valid value.
        for (int i = 0; i < DECODE_TABLE.length; i++)
            DECODE_TABLE[i] = (byte) -1;

        for (int i = 'Z'; i >= 'A'; i--)
            DECODE_TABLE[i] = (byte) (i - 'A');

        for (int i = 'z'; i >= 'a'; i--)
            DECODE_TABLE[i] = (byte) (i - 'a' + 26);

        for (int i = '9'; i >= '0'; i--)
            DECODE_TABLE[i] = (byte) (i - '0' + 52);

        DECODE_TABLE['+'] = 62;
        DECODE_TABLE['/'] = 63;

        for (int i = 0; i <= 25; i++)
            ENCODE_TABLE[i] = (char) ('A' + i);

        for (int i = 0, j = 26; i <= 25; i++, j++)
            ENCODE_TABLE[j] = (char) ('a' + i);

        for (int i = 0, j = 52; i <= 9; i++, j++)
            ENCODE_TABLE[j] = (char) ('0' + i);

        ENCODE_TABLE[62] = '+';
        ENCODE_TABLE[63] = '/';

    }

    /**
     * Encode byte array to a string
     */
    public static String encode(byte[] arrayOctet) {
        // Null input yields null, and empty input yields an empty string with no newline.
        if (arrayOctet == null)
            return null;

        String base64;
        final int lengthDataBits = arrayOctet.length * 8;
        if (lengthDataBits == 0) {
            base64 = "";
        } else {
            final int fewerThan24Bits = lengthDataBits % 24;
            final int numberTriplets = lengthDataBits / 24;

            int totalDigitCharacters = numberTriplets * 4;
            if (fewerThan24Bits != 0) //data not an even multiple of 3 bytes so pad
                totalDigitCharacters += 4;

            //encoded data is separated by new lines after each 76 chars and ends with a new line
            final int newLines = (totalDigitCharacters / 4 - 1) / 19 + 1;
            // newLines counts output lines of up to 19 four-character groups (76 chars), each
            // ended by one newline: 19 groups give (19-1)/19+1 = 1 and 20 give 2. For example, 4
            // input bytes give 8 characters plus 1 newline, so the array holds 9.
            final char encodedCharArray[] = new char[totalDigitCharacters + newLines];

            byte k, l, b1, b2, b3;
            int encodedIndex = 0,
                    arrayOctetIndex = 0;

            // encode full triplets (3 bytes per triplet)
            for (int i = 0; i < numberTriplets; i++) {

                b1 = arrayOctet[arrayOctetIndex++];
                b2 = arrayOctet[arrayOctetIndex++];
                b3 = arrayOctet[arrayOctetIndex++];

                k = (byte) (b2 & 0x0f);
                l = (byte) (b1 & 0x03);

                // Shifting sign-extends a negative byte, so the XOR clears the copied sign bits.
                // For 0x80, b1 >> 2 is -32 and ^0xc0 leaves 32, the correct top six bits.
                byte val;
                //sign bit
                if ((b1 & -128) == 0)
                    val = (byte) (b1 >> 2);
                else
                    val = (byte) (b1 >> 2 ^ 0xc0);

                encodedCharArray[encodedIndex++] = ENCODE_TABLE[val];
                //sign bit
                if ((b2 & -128) == 0)
                    val = (byte) (b2 >> 4);
                else
                    val = (byte) (b2 >> 4 ^ 0xf0);
                // The second character joins b1's low two bits, moved to bits 4-5, with b2's high
                // four bits.
                encodedCharArray[encodedIndex++] = ENCODE_TABLE[val | (l << 4)];

                //sign bit
                if ((b3 & -128) == 0)
                    val = (byte) (b3 >> 6);
                else
                    val = (byte) (b3 >> 6 ^ 0xfc);

                b3 &= 0x3f;
                // The third character joins b2's low four bits, shifted up two, with b3's top two
                // bits. The fourth character is b3's low six bits.
                encodedCharArray[encodedIndex++] = ENCODE_TABLE[(k << 2) | val];
                encodedCharArray[encodedIndex++] = ENCODE_TABLE[b3];

                // separate output lines after every 19 triplets; the last line is ended below
                if ((i + 1) % 19 == 0 && (i + 1 < numberTriplets || fewerThan24Bits != 0)) {
                    encodedCharArray[encodedIndex++] = '\n';
                }

            }

            // remaining fraction
            if (fewerThan24Bits == 8) {
                // One leftover byte gives two characters and two pads: its top six bits, then its
                // low two bits shifted to the top of a 6-bit value.
                b1 = arrayOctet[arrayOctetIndex];
                k = (byte) (b1 & 0x03);

                byte val = ((b1 & -128) == 0) ?
                        (byte) (b1 >> 2) :
                        (byte) (b1 >> 2 ^ 0xc0);

                encodedCharArray[encodedIndex++] = ENCODE_TABLE[val];
                encodedCharArray[encodedIndex++] = ENCODE_TABLE[k << 4];
                encodedCharArray[encodedIndex++] = '=';
                encodedCharArray[encodedIndex++] = '=';

            } else if (fewerThan24Bits == 16) {
                // Two leftover bytes give three characters and one pad, with b2's low four bits
                // moved up two to form the third character.
                b1 = arrayOctet[arrayOctetIndex];
                b2 = arrayOctet[arrayOctetIndex + 1];
                l = (byte) (b2 & 0x0f);
                k = (byte) (b1 & 0x03);

                byte val1 = ((b1 & -128) == 0) ? (byte) (b1 >> 2) : (byte) (b1 >> 2 ^ 0xc0);
                byte val2 = ((b2 & -128) == 0) ? (byte) (b2 >> 4) : (byte) (b2 >> 4 ^ 0xf0);

                encodedCharArray[encodedIndex++] = ENCODE_TABLE[val1];
                encodedCharArray[encodedIndex++] = ENCODE_TABLE[val2 | (k << 4)];
                encodedCharArray[encodedIndex++] = ENCODE_TABLE[l << 2];
                encodedCharArray[encodedIndex++] = '=';
            }

            // The last slot always receives the closing newline, whether the data ended on a full
            // triplet or a padded fraction.
            encodedCharArray[encodedIndex] = '\n';

            base64 = new String(encodedCharArray);
        }


        return base64;
    }
}
