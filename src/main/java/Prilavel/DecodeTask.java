/*
 * Exports the owner canvas's current selection through a TextFileSaver, clears the selection, then
 * shows one of three byte-coded alerts chosen by the save result. The task keeps only its canvas
 * and reaches the canvas state through static accessors. It therefore works on whatever selection
 * and surah number the canvas holds when run starts. A save result other than -1, 1 or 2 ends the
 * task with no alert.
 */
package Prilavel;

final class DecodeTask implements Runnable {
    private final TextSelectCanvas owner;

    DecodeTask(TextSelectCanvas owner) {
        this.owner = owner;
    }

    public final void run() {
        TextFileSaver saver = new TextFileSaver();
        String selected = TextSelectCanvas.getSelectedString(this.owner);
        // The selection is read before clearSelectedString runs, because that call resets it.
        saver.setExportData(selected, (byte)2, TextSelectCanvas.getSurahNumber(this.owner));
        byte result = saver.save();
        // The selection is cleared whatever save returned, so the canvas has no selection left
        // when any alert appears.
        TextSelectCanvas.clearSelectedString(this.owner, null);
        // Maps the save result to a case: -1 gives 0, 1 gives 1, 2 gives 2, and any other value
        // gives 3. Case 3 matches nothing, so a result of 0, for example, shows no alert.
        switch(result==-1?0:(result==1?1:(result==2?2:3))) {
            // Result -1 shows the 39-byte message. All three messages share their first 18 bytes
            // and end with the same two bytes, -33 then -51, so a change to a shared run must be
            // repeated in each array.
            case 0: {
                // The message is a fixed byte sequence passed to showAlert as is. Its bytes must
                // stay exactly as written.
                byte[] message = new byte[39];
                message[0] = 59;
                message[1] = 9;
                message[2] = 33;
                message[3] = 13;
                message[4] = 28;
                message[5] = -33;
                message[6] = 15;
                message[7] = 1;
                message[8] = 61;
                message[9] = 30;
                message[10] = -33;
                message[11] = 2;
                message[12] = 13;
                message[13] = -33;
                message[14] = 12;
                message[15] = 26;
                message[16] = 30;
                message[17] = -33;
                message[18] = 54;
                message[19] = 1;
                message[20] = 18;
                message[21] = 17;
                message[22] = 113;
                message[23] = -33;
                message[24] = 21;
                message[25] = 33;
                message[26] = 66;
                message[27] = 13;
                message[28] = -33;
                message[29] = 24;
                message[30] = 22;
                message[31] = 31;
                message[32] = -33;
                message[33] = 2;
                message[34] = 1;
                message[35] = 68;
                message[36] = 11;
                message[37] = -33;
                message[38] = -51;
                TextSelectCanvas.showAlert(this.owner, (byte)1, message);
                break;
            }
            // Result 1 shows a 60-byte message. Its last 22 bytes are the same as the last 22 of
            // the result-2 message, so a change to that run has to be made in both arrays.
            case 1: {
                byte[] message = new byte[60];
                message[0] = 59;
                message[1] = 9;
                message[2] = 33;
                message[3] = 13;
                message[4] = 28;
                message[5] = -33;
                message[6] = 15;
                message[7] = 1;
                message[8] = 61;
                message[9] = 30;
                message[10] = -33;
                message[11] = 2;
                message[12] = 13;
                message[13] = -33;
                message[14] = 12;
                message[15] = 26;
                message[16] = 30;
                message[17] = -33;
                message[18] = 54;
                message[19] = 1;
                message[20] = 18;
                message[21] = 17;
                message[22] = 113;
                message[23] = -33;
                message[24] = 5;
                message[25] = 110;
                message[26] = 95;
                message[27] = 112;
                message[28] = -33;
                message[29] = 29;
                message[30] = 22;
                message[31] = 13;
                message[32] = 0;
                message[33] = 28;
                message[34] = -33;
                message[35] = 2;
                message[36] = 1;
                message[37] = -33;
                message[38] = 21;
                message[39] = 27;
                message[40] = 18;
                message[41] = 99;
                message[42] = 33;
                message[43] = 41;
                message[44] = -33;
                message[45] = 2;
                message[46] = 113;
                message[47] = -33;
                message[48] = 0;
                message[49] = 5;
                message[50] = 22;
                message[51] = 1;
                message[52] = 20;
                message[53] = -33;
                message[54] = 12;
                message[55] = 15;
                message[56] = 33;
                message[57] = 11;
                message[58] = -33;
                message[59] = -51;
                TextSelectCanvas.showAlert(this.owner, (byte)1, message);
                break;
            }
            // Result 2 is the last case, so it needs no break. A case added after it would need
            // one, or this case would fall through into it.
            case 2: {
                byte[] message = new byte[54];
                message[0] = 59;
                message[1] = 9;
                message[2] = 33;
                message[3] = 13;
                message[4] = 28;
                message[5] = -33;
                message[6] = 15;
                message[7] = 1;
                message[8] = 61;
                message[9] = 30;
                message[10] = -33;
                message[11] = 2;
                message[12] = 13;
                message[13] = -33;
                message[14] = 12;
                message[15] = 26;
                message[16] = 30;
                message[17] = -33;
                message[18] = 102;
                message[19] = 1;
                message[20] = 12;
                message[21] = 4;
                message[22] = -33;
                message[23] = 54;
                message[24] = 1;
                message[25] = 18;
                message[26] = 17;
                message[27] = 113;
                message[28] = -33;
                message[29] = 2;
                message[30] = 1;
                message[31] = -33;
                message[32] = 21;
                message[33] = 27;
                message[34] = 18;
                message[35] = 99;
                message[36] = 33;
                message[37] = 41;
                message[38] = -33;
                message[39] = 2;
                message[40] = 113;
                message[41] = -33;
                message[42] = 0;
                message[43] = 5;
                message[44] = 22;
                message[45] = 1;
                message[46] = 20;
                message[47] = -33;
                message[48] = 12;
                message[49] = 15;
                message[50] = 33;
                message[51] = 11;
                message[52] = -33;
                message[53] = -51;
                TextSelectCanvas.showAlert(this.owner, (byte)1, message);
            }
        }

    }
}
