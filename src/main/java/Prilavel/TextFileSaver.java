/*
 * Saves a string as a text file in a HablolMatin folder on drive c or e, using the FileConnection
 * API. setExportData must run first to store the content, book type and sureh number that
 * writeFile reads. save consults the drive code remembered in ScreenConfig.saveDrive and probes
 * through saveToDrive only while that code is 0. writeFile builds a time-stamped file name and
 * writes the content as UTF-16 after a byte order mark.
 */
package Prilavel;

import java.io.DataOutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

public final class TextFileSaver{
    
        

	/**
	 * Set only by setExportData and read by writeFile, so setExportData must run before save.
	 */
	private String strContent;
	private byte surehNo;
	private byte bookType;
	
	public TextFileSaver(){
	}        
        
	/**
	 * Stores the values for the next save; nothing is written until save is called, and a later
	 * call replaces them.
	 */
	public final void setExportData( String strContent, byte type, byte sureh){
            this.strContent=strContent;
            surehNo=sureh;
            bookType=type;
	}
	
	/**
	 * ScreenConfig.saveDrive keeps the result of the first drive probe: 0 means untried, 1 is drive c,
	 * 2 is drive e, and -1 means no drive is writable. The return value is 1 for c, 2 for e and -1
	 * for failure.
	 */
	public final byte save(){
		if( ScreenConfig.saveDrive == 0 )
            return saveToDrive();	// try to save to driver c or e and return it's code
		else 
		if( ScreenConfig.saveDrive ==- 1 )
		    return -1;
		else{
			String root = "";

			if( ScreenConfig.saveDrive == 1 )
				root = "c";
			else 
			if( ScreenConfig.saveDrive == 2 )
				root = "e";

                        FileConnection fileconn=null;
			try{
				// The folder is opened, created if missing and closed before writeFile opens the
				// file inside it.
				fileconn = (FileConnection) Connector.open("file:///"+root+":/"+"HablolMatin"+"/", Connector.READ_WRITE);
				if(!fileconn.exists())
					fileconn.mkdir();
                                fileconn.close();
				return writeFile(root);
			} catch (Exception ex){
                                // A failure on this path returns -1 but leaves saveDrive as it is,
                                // so the next save tries the same drive again rather than probing.
                                ex.printStackTrace();
                                try {                                        
                                        // If Connector.open threw, fileconn is still null and this
                                        // call throws as well; the inner catch takes it and -1 is
                                        // returned after it.
                                        fileconn.close();
                                        return -1;
                                } catch (Exception ex1) {
                                        ex1.printStackTrace();
                                }
                                return -1;
			}			
		}
	}
	
	/**
	 * Tries drive c first and falls back to e. The drive that works is saved in saveDrive so later
	 * saves skip the probe; if both fail, saveDrive is set to -1 and later saves fail at once.
	 */
	private byte saveToDrive(){
            byte code;
            FileConnection fileconn=null;
            try{                
               // Drive c is tried first; any exception in this block, including a failed write,
               // falls through to the drive e attempt.
               fileconn = (FileConnection) Connector.open("file:///c:/"+"HablolMatin"+"/", Connector.READ_WRITE);
               if(!fileconn.exists())
                   fileconn.mkdir();            
                fileconn.close();
                code = writeFile("c");
                // writeFile reports failure by returning -1 rather than throwing, so it is turned
                // into an exception here to reach the fallback.
                if (code == -1)
                    throw new Exception("writing on c failed");
                // Reached only after a successful write, so later saves go straight to drive c.
                ScreenConfig.saveDrive = 1;
            } catch (Exception exception) {
                    exception.printStackTrace();
                try {
                    if (fileconn != null)
                        fileconn.close();
                    fileconn = (FileConnection) Connector.open("file:///e:/"+"HablolMatin"+"/", Connector.READ_WRITE);
                    if(!fileconn.exists())
                       fileconn.mkdir();
                    fileconn.close();
                    code = writeFile("e");
                    if (code == -1)
                        throw new Exception("writing on e failed");
                    ScreenConfig.saveDrive = 2;
                } catch (Exception _ex) {
                        _ex.printStackTrace();
                        code=-1;
                        // Both drives failed: -1 is remembered, so save returns -1 at once from
                        // now on without touching the file system.
                        ScreenConfig.saveDrive = -1;
                }
            }
            return code;
	}
        
        /**
         * Left-pads with zeros until the text has at least two characters: 7 becomes "07", while
         * 12 and 123 come back unchanged.
         */
        private static String padTwoDigits(int value, int length) {
            String text = Integer.toString(value);
            int len = text.length();
            while (len < 2)
            {
                text = "0" + text;
                len++;
            }
            return text;
        }
	
	private byte writeFile(String root){
            
            // Any root other than "c" yields code 2, and this code is the value returned when the
            // write succeeds.
            byte code=0;
            if(root.compareTo("c")==0) 
                  code=1;
            else
                  code=2;
                        
            DataOutputStream ds = null;
            FileConnection file = null;
           try {
                String fileName ;
                // The time stamp is taken in a fixed GMT+3:30 zone, not the device's default zone.
                TimeZone gmt = TimeZone.getTimeZone("GMT+3:30");
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeZone(gmt);
                calendar.setTime(new Date());
                int yearVal = calendar.get(Calendar.YEAR);
                int monthVal = calendar.get(Calendar.MONTH) + 1;
                int dayVal = calendar.get(Calendar.DAY_OF_MONTH);
                // HOUR counts 0 to 11, so 12 is added in the afternoon: 3 PM reads HOUR 3 with
                // AM_PM 1 and becomes 15.
                int hourVal = calendar.get(Calendar.HOUR);
                int minuteVal = calendar.get(Calendar.MINUTE);
                int secondVal = calendar.get(Calendar.SECOND);
                if(calendar.get(Calendar.AM_PM)==1){
                    hourVal+=12;
                }
                if(minuteVal>=60){
                    minuteVal-=60;
                    hourVal+=1;
                }
                if(hourVal>=24){
                    hourVal-=24;
                }
                // Single-digit parts are zero padded, so month 3 and day 9 give "0309" and 9:05:07
                // gives "090507", with a dash between the two parts.
                String timestamp = yearVal + padTwoDigits(monthVal, 2)
                + padTwoDigits(dayVal, 2) + "-" +
                padTwoDigits(hourVal, 2) + padTwoDigits(minuteVal, 2)
                + padTwoDigits(secondVal, 2);
                
                 if(bookType==1){
                       fileName = "Quran";
                                
                 }else if(bookType==2){
                     // For book type 2, ScreenConfig.showTranslation chooses between the two file names;
                     // any other book type gives a name that starts with "_".
                     if(ScreenConfig.showTranslation)
                         fileName = "Tarjomeh";
                     else
                         fileName = "Tafsir";                
                 }else
                     fileName="";
                 
                 // For book type 1 and sureh 2 this gives Quran_Sureh2_ followed by the time stamp
                 // and .txt; surehNo is a byte, so it prints as a signed value.
                 fileName=fileName+"_"+"Sureh"+surehNo+"_"+timestamp+".txt";
                 
                file = (FileConnection)Connector.open("file:///"+ root +":/"+"HablolMatin"+"/"+fileName,  Connector.READ_WRITE);
                // A file with the same name is deleted first, so two saves within the same second
                // leave only the later one.
                if (file.exists()) {
                   file.delete();
                }
                file.create();
                ds=file.openDataOutputStream(); 
                
                // UTF-16 byte order mark
                ds.writeShort(0xFEFF);
                // writeChars emits each char as two big-endian bytes, matching the FEFF mark
                // written before it.
                ds.writeChars(strContent);
                // On success both are closed here; on failure the catch below closes whichever was
                // opened.
                ds.close();
                file.close();
                
                return code;
                  }catch (Exception ex) {
                       ex.printStackTrace();
                       // Cleanup errors are printed and ignored, and the method still returns -1.
                       try {
                           if (ds != null)
                               ds.close();
                           if (file != null)
                               file.close();
                       } catch (Exception ex1) {
                           ex1.printStackTrace();
                       }
                  }
           return -1;
          }
}
