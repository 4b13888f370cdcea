package Prilavel;

import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * MIDlet entry point; holds the shared display and the rendering helpers other classes reach
 * through this instance.
 */
public class HablolMatin extends MIDlet {
	public ResourceTextUtil loader = new ResourceTextUtil(this);
	public Display display;
	public MainMenu mainMenu;
	public FontRenderer n_font;
	public NumberFont numFont;
	public BitmapFont q_font;
	public TextLayout o_font = null;
	public TextFont t_font;
	public SpinnerAnimation loading;
	private GcThread gcThread;
	
    public void exitQuran() {
        this.saveDB();
        this.destroyApp(true);
    }

    public void saveDB() {
        SettingStore settingStore;
        (settingStore = new SettingStore(this)).save();
        settingStore.close();
    }

    protected void startApp() {
    	this.readSetting();
        this.display = Display.getDisplay(this);
        // startApp runs again on each resume; one GC thread serves them all.
        if (this.gcThread == null) {
            (this.gcThread = new GcThread()).start();
        }
        String[] pagePaths = {
				"mth.sp/", "mth.sp/", "mth.sp/"
		};
		// One mode per path in pagePaths; the two arrays must stay the same length.
		int[] pageModes = {
						TransitionCanvas.MODE_NONE, TransitionCanvas.MODE_CENTER_WIPE, TransitionCanvas.MODE_CENTER_WIPE
		};
		TransitionCanvas splash;
		(splash = new TransitionCanvas(this, pagePaths, 10, 60, pageModes)).setPageColors(new int[] {
						15985343, 15985343, 15985343
		});
		this.display.setCurrent(splash);
    }

    /**
     * Reads /mth.set in a fixed order: one skipped byte, recitationAudio, translationCount, one more skipped byte,
     * translationCount bytes into unicodeTranslations, translationCount bytes into audioTranslations, then 21 trailing bytes that are read and
     * dropped. A missing file leaves every setting unchanged.
     */
    public void readSetting() {
        byte[] oneByte = new byte[1];

        try {
            byte[] reserved11 = new byte[11];
            byte[] reserved10 = new byte[10];
            InputStream stream;
            if ((stream = this.getClass().getResourceAsStream("/mth.set")) == null) {
                return;
            }

            stream.read(oneByte, 0, oneByte.length);
            stream.read(oneByte, 0, oneByte.length);
            ScreenConfig.recitationAudio = oneByte[0];
            stream.read(oneByte, 0, oneByte.length);
            ScreenConfig.translationCount = oneByte[0];
            stream.read(oneByte, 0, oneByte.length);
            // translationCount sizes both arrays, so a negative byte here throws and the catch below swallows
            // it, leaving unicodeTranslations and audioTranslations as they were.
            byte[] flagBytes = new byte[ScreenConfig.translationCount];
            stream.read(flagBytes, 0, flagBytes.length);
            ScreenConfig.unicodeTranslations = flagBytes;
            flagBytes = new byte[ScreenConfig.translationCount];
            stream.read(flagBytes, 0, flagBytes.length);
            ScreenConfig.audioTranslations = flagBytes;
            stream.read(reserved10, 0, reserved10.length);
            stream.read(reserved11, 0, reserved11.length);
            stream.close();

            int i;
            // A TextLayout is built only if some unicodeTranslations entry equals 1; otherwise o_font stays
            // null.
            for(i = 0; i < ScreenConfig.translationCount; ++i) {
                if (ScreenConfig.unicodeTranslations[i] == 1) {
                    this.o_font = new TextLayout(this);
                    this.o_font.selectFont(ScreenConfig.oFontSize);
                    break;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        this.notifyDestroyed();
    }
}
