package Prilavel;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Timer;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Screen with two text fields whose contents are posted, with the payload given to startWith, as a
 * multipart upload. The first paint shows the loading screen and starts a WorkerRunner, and
 * initLayout then builds the fields.
 */
public final class ReaderCanvas2 extends Canvas
{
	private OverlayPanel selectionScroller;
	private boolean drawableShowSplash = true;
	private boolean loadStart = false;
	private Image bg_img;
	private int rowHeight;
	private byte contentType = -1;
	private TextFieldGroup inputFields;
	private TextFont f;
	private boolean submitting = false;
	private boolean alertShown = false;//for showing or hide MessageDialog
	private boolean dialogShown = false;//for showing or hide MessageDialog
	private Timer timer;
	private RepaintTimerTask task;//task for timer
	private HablolMatin app;
	private Canvas returnCanvas;//return to last canvas
	private byte[] payload;
	private byte[] submitMessage = {
	(byte)19,(byte)81,(byte)95, (byte)1, (byte)223,
	(byte)21,(byte)25, (byte)6, (byte)17,(byte)13,
	(byte)223, (byte)2,(byte)22, (byte)1, (byte)24,
	(byte)33,(byte)11,(byte)205,(byte)205,(byte)205};

	private byte[] emptyFieldsMessage =
	{(byte)19, (byte)81, (byte)95,  (byte)1, (byte)223,
	(byte)0,  (byte)80,(byte)110,   (byte)1, (byte)87,
	(byte)1,  (byte)4, (byte)223,   (byte)12, (byte)0,
	(byte)223, (byte)2, (byte)73,  (byte)27, (byte)12,
	(byte)4,  (byte)223,(byte)102,  (byte)1, (byte)21,
	(byte)109,(byte)223,(byte)26,   (byte)0, (byte)12,
	(byte)10, (byte)223,(byte)24,   (byte)22, (byte)1,
	(byte)32, (byte)33, (byte)11,(byte)205};

	 private byte[] invalidFirstMessage =
	{(byte)24,(byte)69,(byte)1,(byte)24,(byte)31,
	(byte)223,(byte)0,(byte)32,(byte)25,(byte)6,
	(byte)13,(byte)24,(byte)6,(byte)31,(byte)223,
	(byte)18,(byte)13,(byte)15,(byte)6,(byte)25,
	(byte)11, (byte)28,(byte)223,(byte)21,(byte)88,
	(byte)6,(byte)37,(byte)13,(byte)223,(byte)24,
	(byte)22,(byte)31,(byte)223,(byte)2,(byte)1,
	(byte)68,(byte)11,(byte)205};

	private byte[] invalidSecondMessage =
	{(byte)24,(byte)69,(byte)1,(byte)24,(byte)31,
	(byte)223,(byte)0,(byte)32,(byte)25,(byte)6,
	(byte)13,(byte)24,(byte)6,(byte)31,(byte)223,
	(byte)223,(byte)106,(byte)33,(byte)13,(byte)24,
	(byte)11,(byte)28,(byte)223,(byte)21,(byte)88,
	(byte)6,(byte)37,(byte)13,(byte)223,(byte)24,
	(byte)22,(byte)31,(byte)223,(byte)2,(byte)1,
	(byte)68,(byte)11,(byte)205};

	private int y;
	private boolean toolbarShown=false;
	private MessageDialog dialog;
	private ReaderCanvas2 pendingSelf;
	private byte[] titleColl = {(byte)0,(byte)32,(byte)22,(byte)33,(byte)109};

	private byte serviceType;

     public ReaderCanvas2(HablolMatin parent) {
    this.app = parent;
    f = parent.t_font;
    timer = new Timer();
	setFullScreenMode(true);
    }



	protected final void paint(Graphics g1) {

		// While the splash flag is set, only the loading progress is drawn. The first call
		// attaches the loader and starts the worker once, guarded by loadStart.
		if (drawableShowSplash) {
			if (!loadStart) {
			    loadStart = true;
				app.loading.setCanvas(this);
			    app.loading.start();
			    new Thread(new WorkerRunner(this)).start();
			    return;
			}
			app.loading.draw(g1);
			return;
		}
		// Each of the submitting, alert and dialog states draws only the title layer and the
		// current dialog, so dialog must be non-null whenever one of these flags is set.
		if (submitting)
		{
			app.mainMenu.getTitleLayer().paint(g1);
			dialog.paint(g1);
		}
		else if (alertShown)
		{
			app.mainMenu.getTitleLayer().paint(g1);
			dialog.paint(g1);
		}
		else if (dialogShown)
		{
			app.mainMenu.getTitleLayer().paint(g1);
			dialog.paint(g1);
		}
		else
		{
			g1.drawImage(bg_img, 0, 0, 0);


			// The label is centred along screenHeight, which this layout uses as the horizontal
			// extent. For example, a screen 240 wide with a title 100 wide gives an x offset of
			// 70.
			short pageCount = this.app.loader.measureTitleWidth(this.titleColl, 0, this.titleColl.length);

			this.app.mainMenu.drawSelection(g1, (byte)-1, pageCount);
			this.f.setMaxWidth(pageCount);
			this.f.setMode(1);
			this.f.setGraphics(g1);
			this.f.setText(this.titleColl, 0, this.titleColl.length);
			this.f.setOffset((ScreenConfig.screenHeight - pageCount)/2 , 5);
			this.f.drawText();

			f.setGraphics (g1);

			byte[] title = {(byte)24,(byte)69,(byte)1,(byte)24,(byte)31,(byte)223,(byte)0,(byte)32,(byte)25,(byte)6,(byte)13,(byte)24,(byte)6,(byte)31,(byte)223,(byte)18,(byte)13,(byte)15,(byte)6,(byte)25,(byte)11, (byte)28,(byte)223,(byte)208};
			pageCount = app.loader.measureTitleWidth(title, 0, title.length);

			f.setMaxWidth(pageCount);
			f.setText(title, 0, title.length);
			f.layoutLines();
			f.setOffset((ScreenConfig.screenHeight - pageCount)/2 , y);
			f.reset();
			f.drawText();

			byte[] content = {(byte)24,(byte)69,(byte)1,(byte)24,(byte)31,(byte)223,(byte)0,(byte)32,(byte)25,(byte)6,(byte)13,(byte)24,(byte)6,(byte)31,(byte)223,(byte)106,(byte)33,(byte)13,(byte)24,(byte)11, (byte)28,(byte)208};

			pageCount = app.loader.measureTitleWidth(content, 0, content.length);

			f.setMaxWidth(pageCount);
			f.setText(content, 0, content.length);
			f.layoutLines();
			// second label sits below the first input field
			f.setOffset((ScreenConfig.screenHeight - pageCount)/2, y+rowHeight+f.lineHeight+20);
			f.reset();
			f.drawText();

			inputFields.paint(g1);

			app.mainMenu.drawLabels(g1, (byte) 3, (byte) 0, (byte) 10);

			// The icon sits centred horizontally and vertically inside the bottom row of height
			// rowHeight, measured along screenWidth.
			int ok_x = (ScreenConfig.screenHeight - ScreenConfig.icon.getWidth()) / 2;
			int iconY1 = (ScreenConfig.screenWidth - ScreenConfig.rowHeight) + ((ScreenConfig.rowHeight - ScreenConfig.icon.getHeight()) / 2);
			if (ScreenConfig.isRunning) {
				g1.drawImage(ScreenConfig.icon, ok_x, iconY1, 0);
			}

			if (toolbarShown) {
				selectionScroller.paint(g1);
			}
		}
	}

	// checks both fields, then shows the sending dialog and starts the upload
	private void validateAndSubmit() {
		// The non-short-circuit | calls getText on both fields, so both are always read.
		if ((inputFields.getText(0).length() == 0) | (inputFields.getText(1).length() == 0)) {
			dialogShown = true;
			dialog = new MessageDialog(app);
			dialog.show(this, (byte)11, emptyFieldsMessage, (byte)1, (byte)0, 3000);
			inputFields.deactivate();
			return;
		}
		// The only format check is that an '@' appears somewhere in the text.
		if (inputFields.getText(0).indexOf("@") == -1) {
			dialogShown = true;
			dialog = new MessageDialog(app);
			inputFields.deactivate();
			dialog.show(this, (byte)11, invalidFirstMessage, (byte)1, (byte)0, 3000);
			return;
		}
		if (inputFields.getText(1).indexOf("@") == -1) {
			dialogShown = true;
			dialog = new MessageDialog(app);
			inputFields.deactivate();
			dialog.show(this, (byte)11, invalidSecondMessage, (byte)1, (byte)0, 3000);
			return;
		}
		// The order matters here. The dialog exists before submitting becomes true, so paint never
		// reaches a null dialog. Fields are deactivated before the upload thread starts.
		pendingSelf = this;
		dialog = new MessageDialog(app);
		dialog.show(pendingSelf, (byte)11, submitMessage, (byte)2, (byte)0, 0);
		submitting = true;
		inputFields.deactivate();
		new LoadThread(this).start();
	}

	protected final void keyPressed(int keyCode) {
		// All keys are ignored while the loading phase is active.
		if (loadStart) {
            return;
		}

        // Any key pressed during submission dismisses the sending dialog and re-enables the
        // fields, whether or not the upload has finished.
        if (submitting) {
			inputFields.activate();
			submitting = false;
			dialog=null;

			repaint();
			serviceRepaints();
			return;
			}

        // While an alert or dialog is open, keys are swallowed here. hideAlert is what clears both
        // flags.
        if ((!dialogShown) && (!alertShown))
		{

			switch (keyCode)
			{
			// -7 submits. -5 submits too unless the on-screen keyboard is available, in which case
			// it toggles the keyboard instead. -6 and -11 leave the screen.
			case -7:
			validateAndSubmit();
			return;

			case -5:
				if (ScreenConfig.isRunning)
				{
				 toolbarShown = !toolbarShown;
				repaint();
				 } else
				{
					validateAndSubmit();
				}
			return;

			case -11:
			case -6:

			if (timer != null)
			{
			// The timer is cancelled before returning to the previous canvas. A cancelled Timer
			// cannot be rescheduled, so this canvas needs a new instance to use a timer again.
			timer.cancel(); // we must cancel timer
			}
			task = null;
			app.display.setCurrent(returnCanvas);
			return;
			}

			inputFields.handleKey(keyCode);
			adjustScroll();
			repaint();
		}
	}


	/**
	 * Moves the keyboard panel so it does not cover the active field. For field 0 it sits just
	 * above the bottom row; for field 1 it moves to the top.
	 */
	private void adjustScroll() {
	if (toolbarShown) {
			int absX = 0;
			int currentCol = inputFields.getCurrentIndex();
			if (currentCol == 0) {
				absX = ScreenConfig.screenWidth - ScreenConfig.rowHeight - selectionScroller.getPanelHeight();
            } else if (currentCol == 1) {
				absX = 0;
			}

			selectionScroller.setTop(absX);
		}
}

	/**
	 * code[0] is a key group and code[1] a 1-based index into that group's glyph row. The pair (1,
	 * -1) toggles keyboard mode 0/1, and -1, -2 and -8 are forwarded as navigation or edit keys.
	 */
	public final void appendKeyInput(byte[] code) {
        int keypage = 0;

		switch (code[0]) {
			case 1:
				if (code[1] != -1) {
					break;
				}

				// toggles the keyboard mode
				keypage = selectionScroller.getMode();

				if (keypage == 0) {
					selectionScroller.setMode((byte)1);
				} else {
					if (keypage == 1) {
						selectionScroller.setMode((byte)0);
					}
				}

					repaint();

				return;
			case -4:
			case -3:
			case '#':
				return;
			case -8:
			case -2:
			case -1:
			        inputFields.handleKey(code[0]);
				adjustScroll();
				repaint();

			return;
	default:
			break;
		}
		// In any mode other than 0 or 1, history stays 0 and that byte is decoded and appended.
		byte[] history = new byte[1];
		int pagemode = selectionScroller.getMode();

		if (pagemode != 0) {
			if (pagemode == 1) {
				// code[1] must be at least 1, because code[1] - 1 indexes the row.
				history[0] = ScreenConfig.glyphTableC[code[0]][code[1] - 1];
   			}
		} else {
			history[0] = ScreenConfig.glyphTableC[code[0]][code[1] - 1];
 		}

			String result = app.loader.decodeBytesToText(history, false);
		int currentCol = inputFields.getCurrentIndex();
		String cur_str = inputFields.getText(currentCol);
		inputFields.setText(cur_str + result, currentCol);
		repaint();
	}


	/**
	 * Builds every part except the file content and the closing delimiter. Each text field becomes
	 * its own part, followed by the file part's headers ending in a blank line.
	 */
	private static String buildMultipartBody(String boundary, Hashtable fields, String postdataName, String fileName, String contentType) {
		StringBuffer postdata = new StringBuffer();
		postdata.append("--").append(boundary).append("\r\n");

		Enumeration e = fields.keys();

		while (e.hasMoreElements()) {
			String key = (String)e.nextElement();
			String value = (String)fields.get(key);

			postdata.append("Content-Disposition: form-data; name=\"").append(key).append("\"\r\n").append("\r\n").append(value).append("\r\n").append("--").append(boundary).append("\r\n");
		}

		// The file bytes must follow directly after this blank line, and the caller appends the
		// closing boundary.
		postdata.append("Content-Disposition: form-data; name=\"").append(postdataName).append("\"; filename=\"").append(fileName).append("\"\r\n").append("Content-Type: ").append(contentType).append("\r\n\r\n");

		return postdata.toString();
	}

	// returns 2 when the reply holds '#', 3 when it holds '*', -1 otherwise
	private byte postMultipart(String mail, String body, byte[] postData) {
        byte state = -1;

		HttpConnection   httpConn       = null;
		InputStream      iStrm          = null;
		DataOutputStream dos            = null;


		Hashtable fields_val = new Hashtable();

		fields_val.put("s", mail);
		fields_val.put("t", body);

		// The boundary passed here is "--V2#~". Inside the body, delimiters gain another "--",
		// which gives "----V2#~" and matches the header value "--V2#~" with the required "--"
		// prefix.
		String importantheader = buildMultipartBody("--V2#~", fields_val, "upload_field", "noname.txt", "text/plain");
		String importantfooter = "\r\n----V2#~--\r\n";

		try {
			int filedatalen;

			if (postData == null)
				filedatalen = 0;
			else
				filedatalen = postData.length;


			byte[] headerbytes = importantheader.getBytes("UTF-8");
			int headerlen = headerbytes.length;
			int footerlen = importantfooter.length();

			int offset = 0;
			int actual = 1024;

			// With a serviceType other than 1 to 3, httpConn stays null. The resulting exception
			// is caught and the method returns -1.
			switch (serviceType) {
				case 1:
					httpConn = (HttpConnection)Connector.open("http://upload.example/HablolMatin/eml_quran.php", Connector.READ_WRITE);

					break;
				case 2:
					httpConn = (HttpConnection)Connector.open("http://upload.example/HablolMatin/eml_text.php", Connector.READ_WRITE);

					break;
				case 3:
					httpConn = (HttpConnection)Connector.open("http://upload.example/HablolMatin/eml_foreign.php", Connector.READ_WRITE);

					break;
			}

			httpConn.setRequestMethod(HttpConnection.POST);
			httpConn.setRequestProperty("Content-Type", "multipart/form-data; boundary=--V2#~");

			httpConn.setRequestProperty("User-Agent", "Profile/MIDP-2.0 Confirguration/CLDC-1.0");
			// The length counts the bytes written: the header in UTF-8, the encoding the upload
			// server reads the fields in, the ASCII footer and the payload.
			httpConn.setRequestProperty("Content-Length", "" + Integer.toString(headerlen + footerlen + filedatalen));
			System.out.println("Content-Length: "+(headerlen + footerlen + filedatalen));

			dos = httpConn.openDataOutputStream();

			dos.write(headerbytes);

			// payload is written in chunks of up to 1024 bytes
			while (true) {
				// The last chunk is trimmed to the remaining length. For example, 2500 bytes are
				// written as 1024, 1024 and 452.
				if ((offset + actual) > filedatalen)
					actual = filedatalen - offset;

				// With an empty or null payload, one write of length 0 happens; on a null array
				// this throws and the result is -1.
				dos.write(postData, offset, actual);
				offset += actual;

				if (offset >= filedatalen)
					break;
			}

			dos.write(importantfooter.getBytes());

			int responseCode = httpConn.getResponseCode();

			if (responseCode == HttpConnection.HTTP_OK) {
				iStrm = httpConn.openDataInputStream();

				int ch = iStrm.read();
				StringBuffer b = new StringBuffer();

				httpConn.getLength();

				// Reading stops at the first '#' or '*', and the first such marker decides the
				// result. A reply with neither gives -1.
				while (ch != -1) {
					b.append((char)ch);

					if (ch == '#')
						state = 2;
					else if (ch == '*')
						state = 3;
					else {
						ch = iStrm.read();

						continue;
					}

					break;
				}

				System.out.println("buffer:" + b);
			}
		} catch (Exception e) {
			// Any failure during connect, write or read reports -1. A failure while closing also
			// overrides an earlier success.
			state = -1;

			e.printStackTrace();
		} finally {
			try {
				if (httpConn != null)
					httpConn.close();

				if (iStrm != null)
					iStrm.close();

				if (dos != null)
					dos.close();
			} catch (Exception e) {
				state = -1;

				e.printStackTrace();
			}

		}

		return state;
	}

	/**
	 * Resets the screen for a new payload. Setting drawableShowSplash makes the next paint run the
	 * loading and initLayout path again.
	 */
	final void startWith(byte[] plIn, byte plType, Canvas parentIn) {
		this.payload = plIn;
		this.returnCanvas = parentIn;
		this.serviceType = plType;

		if (inputFields != null) {
			inputFields = null;
		}

		drawableShowSplash = true;
		rowHeight = f.lineHeight;
		selectionScroller = app.mainMenu.soundPlayer;

		selectionScroller.attach(this, (byte)0, (byte)7);

		int defaultX = ScreenConfig.screenWidth - ScreenConfig.rowHeight - selectionScroller.getPanelHeight();
		selectionScroller.setTop(defaultX);
	}


				protected final void pointerPressed(int x, int y) {


					app.mainMenu.pointerTracker.setStart(x, y);
						if (toolbarShown) {
							selectionScroller.pointerPressed(x, y);
							}

				}

				protected final void pointerReleased(int x, int y) {
					app.mainMenu.pointerTracker.setEnd(x, y);

					switch (app.mainMenu.pointerTracker.detectGesture()) {
			case 31:
				keyPressed(-6);

			break;

			case 33:
				keyPressed(-7);

			break;

			case 32:
			keyPressed(-5);
			break;
			}

				if(toolbarShown){
					selectionScroller.pointerReleased(x, y);
					}
				}


				protected final void pointerDragged(int x, int y) {
					app.mainMenu.pointerTracker.setCurrent(x, y);

					switch (app.mainMenu.pointerTracker.detectGesture())
					{
				case 21:
				keyPressed(-2);
				break;

				case 23:
				keyPressed(-1);
				break;

				case 24:
				keyPressed(-3);
				break;

				case 22:
				keyPressed(-4);
				break;
			}
				}

	/**
	 * This is the only place that clears alertShown and dialogShown, returning keys and focus to
	 * the fields.
	 */
	public final void hideAlert() {
	 alertShown = false;
	 dialogShown = false;
	 dialog = null;
	 pendingSelf = null;
	 inputFields.activate();

		System.out.println(" in hide alertWindow ");
					}

	/**
	 * Runs from the worker after loading. It sets up two equal fields, then clears the splash and
	 * loading flags so paint and keys switch to the form.
	 */
	static void initLayout(ReaderCanvas2 scrollBar) {
		scrollBar.bg_img=scrollBar.app.mainMenu.getBackground();

    	scrollBar.inputFields = new TextFieldGroup(scrollBar.app);

		scrollBar.inputFields.setOwner(scrollBar);

			int rowFactor = 2;

					scrollBar.inputFields.setFieldCount(rowFactor);

											scrollBar.rowHeight = scrollBar.inputFields.getRowHeight() + 5;

										byte[] content = {(byte)24,(byte)69,(byte)48};
										scrollBar.f.setText(content, 0, content.length);
										scrollBar.f.layoutLines();
										// centres two labels and two input rows vertically
										scrollBar.y = (ScreenConfig.screenWidth-(2*scrollBar.f.lineHeight + 2*scrollBar.rowHeight+20+10))/2;
										int x1 = 10;


										int y1 = scrollBar.y+(scrollBar.f.lineHeight);
										int maxW = ScreenConfig.screenHeight- x1*2;
										int maxH = scrollBar.rowHeight + 5;
										scrollBar.inputFields.addField(1, x1, y1, maxW, maxH, 100, 0);

										y1 = scrollBar.y+2*scrollBar.f.lineHeight+scrollBar.rowHeight + 20;
										scrollBar.inputFields.addField(2, x1, y1, maxW, maxH, 100, 0);

			scrollBar.inputFields.activate();

			scrollBar.drawableShowSplash = false;
			scrollBar.app.loading.stopPreview();
			scrollBar.loadStart = false;

			scrollBar.repaint();
	scrollBar.serviceRepaints();



	}
	static byte setContentType(ReaderCanvas2 scrollBar, byte value) {
	 scrollBar.contentType =value;
	 return value;
	}
	static TextFieldGroup getInputFields(ReaderCanvas2 scrollBar) {
	 return scrollBar.inputFields;
	}
	static byte[] getPayload(ReaderCanvas2 scrollBar) {
	return scrollBar.payload;
	}
	static byte uploadFrom(ReaderCanvas2 scrollBar, String mail, String body,
						   byte[] data) {
		return scrollBar.postMultipart(mail, body, data);
	}
	static boolean isSubmitting(ReaderCanvas2 scrollBar) {
		return scrollBar.submitting;
	}
	/**
	 * The argument is ignored, and submitting is always set to false.
	 */
	static boolean clearSubmitting(ReaderCanvas2 scrollBar, boolean value) {
		return scrollBar.submitting = false;
	}
	static MessageDialog setDialog(ReaderCanvas2 scrollBar, MessageDialog dialog) {
		return scrollBar.dialog = dialog;
	}
	static boolean setAlertShown(ReaderCanvas2 scrollBar, boolean value) {
		return scrollBar.alertShown = value;
	}
	static HablolMatin getApp(ReaderCanvas2 scrollBar) {
		return scrollBar.app;
	}
		static ReaderCanvas2 getPendingSelf(ReaderCanvas2 scrollBar) {
		return scrollBar.pendingSelf;
	}
	static MessageDialog getDialog(ReaderCanvas2 scrollBar) {
		return scrollBar.dialog;
	}

		/**
		 * The result is null for any contentType other than -1, 2 or 3.
		 */
		static byte[] getContentBytes(ReaderCanvas2 scrollBar) {
		byte[] content = null;

		if (scrollBar.contentType == -1) {
				content = new byte[]{
(byte)0,(byte)21,(byte)103,(byte)1,(byte)23,
(byte)223,(byte)0,(byte)12,(byte)5,(byte)37,
(byte)1,(byte)78,(byte)223,(byte)2,(byte)13,
(byte)0,(byte)30,(byte)223,(byte)68,(byte)22,
(byte)1,(byte)223,(byte)21, (byte)33,(byte)66,
(byte)13,(byte)223,(byte)24,(byte)22,(byte)31,
(byte)223,(byte)2,(byte)1,(byte)68,(byte)11,
(byte)205};


			} else if (scrollBar.contentType == 2) {
content = new byte[]{
(byte)0, (byte)12, (byte)15,  (byte)1, (byte)108,
(byte)223,(byte)2, (byte)11, (byte)12, (byte)15,
(byte)6, (byte)31, (byte)223,(byte)0,   (byte)24,
(byte)47,(byte)1, (byte)20,  (byte)223,(byte)3,
(byte)60,(byte)32,(byte)13,(byte)18,(byte)41,
(byte)223, (byte)205};

			} else if (scrollBar.contentType == 3) {
content = new byte[]{
(byte)0, (byte)12, (byte)15,  (byte)1, (byte)108,
(byte)223,(byte)0,(byte)24, (byte)47, (byte)1,
(byte)20,  (byte)223, (byte)24,(byte)40,(byte)60,
(byte)32,(byte)13,(byte)18, (byte)41, (byte)223,
(byte)205};



			}

		return content;
		}
	/**
	 * The argument is ignored, and dialogShown is always cleared.
	 */
	static boolean clearDialogShown(ReaderCanvas2 scrollBar, boolean value) {
		return scrollBar.dialogShown = false;
	}

}
