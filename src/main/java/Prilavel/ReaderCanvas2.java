/*
 * Shows a two-field form over the shared main-menu background, checks both entries and posts the
 * stored payload as multipart form data to one of three upload endpoints. startWith must run
 * first: it stores the payload, serviceType and return canvas and re-arms the splash. The next
 * paint then starts the loading screen and a WorkerRunner thread, and initLayout later builds the
 * fields and clears the splash. Key, pointer and on-screen keypad input all end up in inputFields,
 * and validateAndSubmit shows a MessageDialog and starts a LoadThread. Package-level static
 * accessors expose the private state, including uploadResult, which getResultMessage turns into a
 * message.
 */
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

public final class ReaderCanvas2 extends Canvas
{
	/**
	 * Shared keypad panel taken from mainMenu in startWith; it is painted and receives pointer
	 * events only while keypadVisible is true.
	 */
	private OverlayPanel keypad;
	/**
	 * While true, paint draws only the loading screen; initLayout clears it.
	 */
	private boolean drawableShowSplash = true;
	/**
	 * Set once paint has launched the loading screen and WorkerRunner; while true, keyPressed
	 * ignores every key, and initLayout resets it.
	 */
	private boolean loadStart = false;
	private Image background;
	/**
	 * Height of one input row; startWith seeds it from the font line height, and initLayout
	 * replaces it with the field row height plus 5.
	 */
	private int rowHeight;
	/**
	 * Upload outcome read by getResultMessage: -1 before any reply or on failure, otherwise 2 or 3
	 * from postMultipart.
	 */
	private byte uploadResult = -1;
	private TextFieldGroup inputFields;
	private TextFont titleFont;
	/**
	 * True from a submission until a key press or clearSubmitting; while true, paint shows only
	 * the title layer and the dialog.
	 */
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

	/**
	 * Top of the vertically centred form, computed in initLayout and used by paint to place both
	 * labels.
	 */
	private int y;
	private boolean keypadVisible=false;
	private MessageDialog dialog;
	/**
	 * Set to this while a submission dialog is pending, and cleared by hideAlert.
	 */
	private ReaderCanvas2 pendingSelf;
	private byte[] titleBytes = {(byte)0,(byte)32,(byte)22,(byte)33,(byte)109};

	/**
	 * Selects the upload endpoint in postMultipart; only 1, 2 and 3 open a connection.
	 */
	private byte serviceType;

     public ReaderCanvas2(HablolMatin parent) {
    this.app = parent;
    titleFont = parent.t_font;
    // The only Timer this canvas creates; keyPressed cancels it when leaving the screen.
    timer = new Timer();
	setFullScreenMode(true);
    }



	protected final void paint(Graphics g) {

		// The first paint after startWith hands this canvas to the loading screen, starts a
		// WorkerRunner thread and returns; later paints draw loading frames until
		// drawableShowSplash is cleared.
		if (drawableShowSplash) {
			if (!loadStart) {
			    loadStart = true;
				app.loading.setCanvas(this);
			    app.loading.start();
			    new Thread(new WorkerRunner(this)).start();
			    return;
			}
			app.loading.draw(g);
			return;
		}
		// All three dialog states paint the same way: the title layer first, then the current
		// dialog over it.
		if (submitting)
		{
			app.mainMenu.getTitleLayer().paint(g);
			dialog.paint(g);
		}
		else if (alertShown)
		{
			app.mainMenu.getTitleLayer().paint(g);
			dialog.paint(g);
		}
		else if (dialogShown)
		{
			app.mainMenu.getTitleLayer().paint(g);
			dialog.paint(g);
		}
		else
		{
			g.drawImage(background, 0, 0, 0);


			// Horizontal centring uses screenHeight as the width, so a label 100 wide with
			// screenHeight 240 starts at (240 - 100) / 2 = 70.
			short labelWidth = this.app.loader.measureTitleWidth(this.titleBytes, 0, this.titleBytes.length);

			this.app.mainMenu.drawSelection(g, (byte)-1, labelWidth);
			this.titleFont.setMaxWidth(labelWidth);
			this.titleFont.setLinesPerPage(1);
			this.titleFont.setGraphics(g);
			this.titleFont.setText(this.titleBytes, 0, this.titleBytes.length);
			this.titleFont.setOffset((ScreenConfig.screenHeight - labelWidth)/2 , 5);
			this.titleFont.drawText();

			titleFont.setGraphics (g);

			// titleFont is shared by all three labels, so its max width, text, line layout and
			// offset are set again before each drawText.
			byte[] title = {(byte)24,(byte)69,(byte)1,(byte)24,(byte)31,(byte)223,(byte)0,(byte)32,(byte)25,(byte)6,(byte)13,(byte)24,(byte)6,(byte)31,(byte)223,(byte)18,(byte)13,(byte)15,(byte)6,(byte)25,(byte)11, (byte)28,(byte)223,(byte)208};
			labelWidth = app.loader.measureTitleWidth(title, 0, title.length);

			titleFont.setMaxWidth(labelWidth);
			titleFont.setText(title, 0, title.length);
			titleFont.layoutLines();
			// The first label sits at the form top y computed by initLayout.
			titleFont.setOffset((ScreenConfig.screenHeight - labelWidth)/2 , y);
			titleFont.reset();
			titleFont.drawText();

			byte[] content = {(byte)24,(byte)69,(byte)1,(byte)24,(byte)31,(byte)223,(byte)0,(byte)32,(byte)25,(byte)6,(byte)13,(byte)24,(byte)6,(byte)31,(byte)223,(byte)106,(byte)33,(byte)13,(byte)24,(byte)11, (byte)28,(byte)208};

			labelWidth = app.loader.measureTitleWidth(content, 0, content.length);

			titleFont.setMaxWidth(labelWidth);
			titleFont.setText(content, 0, content.length);
			titleFont.layoutLines();
			// second label sits below the first input field
			titleFont.setOffset((ScreenConfig.screenHeight - labelWidth)/2, y+rowHeight+titleFont.lineHeight+20);
			titleFont.reset();
			titleFont.drawText();

			inputFields.paint(g);

			app.mainMenu.drawLabels(g, (byte) 3, (byte) 0, (byte) 10);

			// The icon sits centred horizontally and vertically inside the bottom row of height
			// footerHeight, measured along screenWidth.
			int iconX = (ScreenConfig.screenHeight - ScreenConfig.keypadIcon.getWidth()) / 2;
			int iconY = (ScreenConfig.screenWidth - ScreenConfig.footerHeight) + ((ScreenConfig.footerHeight - ScreenConfig.keypadIcon.getHeight()) / 2);
			// The keypad icon is drawn only on touch screens, which matches keyPressed, where -5
			// toggles the keypad on those devices instead of submitting.
			if (ScreenConfig.touchScreen) {
				g.drawImage(ScreenConfig.keypadIcon, iconX, iconY, 0);
			}

			// The keypad is painted last so it overlays the fields.
			if (keypadVisible) {
				keypad.paint(g);
			}
		}
	}

	// checks both fields, then shows the sending dialog and starts the upload
	private void validateAndSubmit() {
		// The non-short-circuit | evaluates both lengths; if either field is empty,
		// emptyFieldsMessage is shown and input stays disabled until hideAlert re-activates it.
		if ((inputFields.getText(0).length() == 0) | (inputFields.getText(1).length() == 0)) {
			dialogShown = true;
			dialog = new MessageDialog(app);
			dialog.show(this, (byte)11, emptyFieldsMessage, (byte)1, (byte)0, 3000);
			inputFields.deactivate();
			return;
		}
		// Each field must contain an '@', and the first failing field picks invalidFirstMessage or
		// invalidSecondMessage; for entries "a@b" and "c", only the second check fires.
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
		// Only input that passed every check reaches this point; submitting is set before
		// LoadThread starts, so paint switches to the dialog branch.
		pendingSelf = this;
		dialog = new MessageDialog(app);
		dialog.show(pendingSelf, (byte)11, submitMessage, (byte)2, (byte)0, 0);
		submitting = true;
		inputFields.deactivate();
		new LoadThread(this).start();
	}

	protected final void keyPressed(int keyCode) {
		// Keys are ignored while the loading screen started by paint is running.
		if (loadStart) {
            return;
		}

        // Any key during a submission dismisses the sending dialog and re-enables the fields;
        // serviceRepaints forces the form to be redrawn before returning.
        if (submitting) {
			inputFields.activate();
			submitting = false;
			dialog=null;

			repaint();
			serviceRepaints();
			return;
			}

        // Keys reach the form only when neither a dialog nor an alert is shown.
        if ((!dialogShown) && (!alertShown))
		{

			switch (keyCode)
			{
			case -7:
			validateAndSubmit();
			return;

			case -5:
				// On touch screens -5 toggles the keypad panel; on other devices it submits, like
				// -7.
				if (ScreenConfig.touchScreen)
				{
				 keypadVisible = !keypadVisible;
				repaint();
				 } else
				{
					validateAndSubmit();
				}
			return;

			case -11:
			case -6:

			// Keys -6 and -11 leave the screen: the timer is cancelled and the display returns to
			// the canvas given to startWith.
			if (timer != null)
			{
			timer.cancel(); // we must cancel timer
			}
			task = null;
			app.display.setCurrent(returnCanvas);
			return;
			}

			// Any other key goes to the fields, and the keypad is placed again because the current
			// field may have changed.
			inputFields.handleKey(keyCode);
			placeKeypad();
			repaint();
		}
	}


	/**
	 * Moves the keypad away from the active field. The first field lies above the second, so the
	 * panel goes to the bottom for field 0 and to the top for field 1. With screenWidth 320,
	 * footerHeight 30 and a panel 120 high, field 0 gives a top of 170.
	 */
	private void placeKeypad() {
	if (keypadVisible) {
			int keypadTop = 0;
			int fieldIndex = inputFields.getCurrentIndex();
			if (fieldIndex == 0) {
				keypadTop = ScreenConfig.screenWidth - ScreenConfig.footerHeight - keypad.getPanelHeight();
            } else if (fieldIndex == 1) {
				keypadTop = 0;
			}

			keypad.setTop(keypadTop);
		}
}

	/**
	 * Handles a two-byte keypad code: code[0] selects a row of glyphTableC or a control action,
	 * and code[1] is a 1-based column.
	 */
	public final void appendKeyInput(byte[] code) {
        int keypadMode = 0;

		switch (code[0]) {
			case 1:
				// Code {1, -1} toggles the keypad mode between 0 and 1; any other code in row 1
				// breaks out to the glyph lookup.
				if (code[1] != -1) {
					break;
				}

				// toggles the keyboard mode
				keypadMode = keypad.getMode();

				if (keypadMode == 0) {
					keypad.setMode((byte)1);
				} else {
					if (keypadMode == 1) {
						keypad.setMode((byte)0);
					}
				}

					repaint();

				return;
			// These codes are ignored, while -8, -2 and -1 are passed to the fields as key
			// presses.
			case -4:
			case -3:
			case '#':
				return;
			case -8:
			case -2:
			case -1:
			        inputFields.handleKey(code[0]);
				placeKeypad();
				repaint();

			return;
	default:
			break;
		}
		// In any mode other than 0 or 1, glyph stays 0 and that byte is decoded and appended.
		byte[] glyph = new byte[1];
		// Modes 0 and 1 look up the same table, so code {2, 3} gives glyphTableC[2][2].
		int mode = keypad.getMode();

		if (mode != 0) {
			if (mode == 1) {
				glyph[0] = ScreenConfig.glyphTableC[code[0]][code[1] - 1];
   			}
		} else {
			glyph[0] = ScreenConfig.glyphTableC[code[0]][code[1] - 1];
 		}

			// The glyph is decoded to text and appended to the end of the current field.
			String result = app.loader.decodeBytesToText(glyph, false);
		int fieldIndex = inputFields.getCurrentIndex();
		String fieldText = inputFields.getText(fieldIndex);
		inputFields.setText(fieldText + result, fieldIndex);
		repaint();
	}


	/**
	 * Builds everything that precedes the file bytes: an opening delimiter, then one part per
	 * entry in fields, each closed by another delimiter, then the file part headers ending in a
	 * blank line. With boundary "--V2#~", each delimiter line is "----V2#~". Hashtable enumeration
	 * order decides the order of the field parts.
	 */
	private static String buildMultipartBody(String boundary, Hashtable fields, String fileFieldName, String fileName, String contentType) {
		StringBuffer body = new StringBuffer();
		body.append("--").append(boundary).append("\r\n");

		Enumeration e = fields.keys();

		while (e.hasMoreElements()) {
			String key = (String)e.nextElement();
			String value = (String)fields.get(key);

			body.append("Content-Disposition: form-data; name=\"").append(key).append("\"\r\n").append("\r\n").append(value).append("\r\n").append("--").append(boundary).append("\r\n");
		}

		body.append("Content-Disposition: form-data; name=\"").append(fileFieldName).append("\"; filename=\"").append(fileName).append("\"\r\n").append("Content-Type: ").append(contentType).append("\r\n\r\n");

		return body.toString();
	}

	// returns 2 when the reply holds '#', 3 when it holds '*', -1 otherwise
	private byte postMultipart(String sender, String recipient, byte[] fileData) {
        // Starts at -1, so a non-200 reply, a reply without '#' or '*', or any exception yields
        // -1.
        byte state = -1;

		HttpConnection   httpConn       = null;
		InputStream      in             = null;
		DataOutputStream dos            = null;


		Hashtable fields = new Hashtable();

		// Form fields s and t carry the first and second entered values.
		fields.put("s", sender);
		fields.put("t", recipient);

		String header = buildMultipartBody("--V2#~", fields, "upload_field", "noname.txt", "text/plain");
		// Closes the body with the delimiter followed by "--"; its 14 characters are counted in
		// Content-Length.
		String footer = "\r\n----V2#~--\r\n";

		try {
			int fileLength;

			if (fileData == null)
				fileLength = 0;
			else
				fileLength = fileData.length;


			byte[] headerBytes = header.getBytes("UTF-8");
			int headerLength = headerBytes.length;
			int footerLength = footer.length();

			int offset = 0;
			int chunkLength = 1024;

			// serviceType must be 1, 2 or 3; for any other value httpConn stays null, and the next
			// call throws into the catch, which returns -1.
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
			// This boundary matches the delimiter lines written by buildMultipartBody, which
			// prefix it with "--".
			httpConn.setRequestProperty("Content-Type", "multipart/form-data; boundary=--V2#~");

			httpConn.setRequestProperty("User-Agent", "Profile/MIDP-2.0 Confirguration/CLDC-1.0");
			// The length counts the bytes written: the header in UTF-8, the encoding the upload
			// server reads the fields in, the ASCII footer and the payload.
			httpConn.setRequestProperty("Content-Length", "" + Integer.toString(headerLength + footerLength + fileLength));
			System.out.println("Content-Length: "+(headerLength + footerLength + fileLength));

			dos = httpConn.openDataOutputStream();

			dos.write(headerBytes);

			// payload is written in chunks of up to 1024 bytes
			while (true) {
				// The last chunk is cut to what remains, so a 2500-byte payload is written as
				// 1024, 1024 and 452 bytes.
				if ((offset + chunkLength) > fileLength)
					chunkLength = fileLength - offset;

				dos.write(fileData, offset, chunkLength);
				offset += chunkLength;

				if (offset >= fileLength)
					break;
			}

			dos.write(footer.getBytes());

			// getResponseCode sends the request and reads the status; only an HTTP 200 reply is
			// parsed.
			int responseCode = httpConn.getResponseCode();

			if (responseCode == HttpConnection.HTTP_OK) {
				in = httpConn.openDataInputStream();

				int ch = in.read();
				StringBuffer reply = new StringBuffer();

				httpConn.getLength();

				// Reads one byte at a time and stops at the first '#' (state 2) or '*' (state 3),
				// so a reply "ok*" gives 3; other bytes are only collected into reply for logging.
				while (ch != -1) {
					reply.append((char)ch);

					if (ch == '#')
						state = 2;
					else if (ch == '*')
						state = 3;
					else {
						ch = in.read();

						continue;
					}

					break;
				}

				System.out.println("buffer:" + reply);
			}
		} catch (Exception e) {
			state = -1;

			e.printStackTrace();
		} finally {
			// A failure while closing also forces -1, even after a reply was parsed.
			try {
				if (httpConn != null)
					httpConn.close();

				if (in != null)
					in.close();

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
	 * Must be called before the canvas is shown: it stores the upload inputs, drops the old fields
	 * so initLayout builds fresh ones, and re-arms the splash so the next paint starts loading
	 * again.
	 */
	final void startWith(byte[] payload, byte serviceType, Canvas returnCanvas) {
		this.payload = payload;
		this.returnCanvas = returnCanvas;
		this.serviceType = serviceType;

		if (inputFields != null) {
			inputFields = null;
		}

		drawableShowSplash = true;
		rowHeight = titleFont.lineHeight;
		keypad = app.mainMenu.keypad;

		// The shared keypad is attached to this canvas and parked at the bottom above the footer,
		// the same spot placeKeypad uses for field 0.
		keypad.attach(this, (byte)0, (byte)7);

		keypad.setTop(ScreenConfig.screenWidth - ScreenConfig.footerHeight - keypad.getPanelHeight());
	}


				/**
				 * A press starts gesture tracking and, while the keypad is shown, is also passed
				 * to the keypad.
				 */
				protected final void pointerPressed(int x, int y) {


					app.mainMenu.pointerTracker.setStart(x, y);
						if (keypadVisible) {
							keypad.pointerPressed(x, y);
							}

				}

				protected final void pointerReleased(int x, int y) {
					app.mainMenu.pointerTracker.setEnd(x, y);

					// Gestures 31, 33 and 32 are replayed through keyPressed as keys -6, -7 and
					// -5, so a gesture can leave, submit or toggle the keypad.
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

				if(keypadVisible){
					keypad.pointerReleased(x, y);
					}
				}


				protected final void pointerDragged(int x, int y) {
					app.mainMenu.pointerTracker.setCurrent(x, y);

					// Drag gestures 21, 23, 24 and 22 become keys -2, -1, -3 and -4 for the
					// fields.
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
	 * Clears every dialog flag and re-enables the fields; inputFields must already exist, since
	 * only initLayout builds it.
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
	 * Runs after loading: it builds the two fields, computes the layout and switches paint from
	 * the splash to the form.
	 */
	static void initLayout(ReaderCanvas2 canvas) {
		canvas.background=canvas.app.mainMenu.getBackground();

    	canvas.inputFields = new TextFieldGroup(canvas.app);

		canvas.inputFields.setOwner(canvas);

			int fieldCount = 2;

					canvas.inputFields.setFieldCount(fieldCount);

											// This value replaces the rowHeight seeded in
											// startWith.
											canvas.rowHeight = canvas.inputFields.getRowHeight() + 5;

										// Lays out a short text so titleFont.lineHeight holds the
										// label line height used below.
										byte[] content = {(byte)24,(byte)69,(byte)48};
										canvas.titleFont.setText(content, 0, content.length);
										canvas.titleFont.layoutLines();
										// centres two labels and two input rows vertically
										canvas.y = (ScreenConfig.screenWidth-(2*canvas.titleFont.lineHeight + 2*canvas.rowHeight+20+10))/2;
										int fieldX = 10;


										// With screenWidth 320, line height 20 and rowHeight 30, y
										// = (320 - 130) / 2 = 95; the first field then starts at
										// 115 and the second at 95 + 40 + 30 + 20 = 185, each 35
										// high.
										int fieldY = canvas.y+(canvas.titleFont.lineHeight);
										// The fields span screenHeight minus a 10-unit margin on
										// each side.
										int fieldWidth = ScreenConfig.screenHeight- fieldX*2;
										int fieldHeight = canvas.rowHeight + 5;
										canvas.inputFields.addField(1, fieldX, fieldY, fieldWidth, fieldHeight, 100, 0);

										fieldY = canvas.y+2*canvas.titleFont.lineHeight+canvas.rowHeight + 20;
										canvas.inputFields.addField(2, fieldX, fieldY, fieldWidth, fieldHeight, 100, 0);

			canvas.inputFields.activate();

			// Clearing the splash flag and loadStart lets paint draw the form and lets keyPressed
			// accept keys again.
			canvas.drawableShowSplash = false;
			canvas.app.loading.stopPreview();
			canvas.loadStart = false;

			canvas.repaint();
	canvas.serviceRepaints();



	}
	/**
	 * Returns the stored value so a caller can use it inline.
	 */
	static byte setUploadResult(ReaderCanvas2 canvas, byte value) {
	 canvas.uploadResult =value;
	 return value;
	}
	static TextFieldGroup getInputFields(ReaderCanvas2 canvas) {
	 return canvas.inputFields;
	}
	static byte[] getPayload(ReaderCanvas2 canvas) {
	return canvas.payload;
	}
	/**
	 * Runs postMultipart on the calling thread and returns its state code.
	 */
	static byte uploadFrom(ReaderCanvas2 canvas, String sender, String recipient,
						   byte[] data) {
		return canvas.postMultipart(sender, recipient, data);
	}
	static boolean isSubmitting(ReaderCanvas2 canvas) {
		return canvas.submitting;
	}
	static boolean clearSubmitting(ReaderCanvas2 canvas, boolean value) {
		return canvas.submitting = false;
	}
	static MessageDialog setDialog(ReaderCanvas2 canvas, MessageDialog dialog) {
		return canvas.dialog = dialog;
	}
	static boolean setAlertShown(ReaderCanvas2 canvas, boolean value) {
		return canvas.alertShown = value;
	}
	static HablolMatin getApp(ReaderCanvas2 canvas) {
		return canvas.app;
	}
		static ReaderCanvas2 getPendingSelf(ReaderCanvas2 canvas) {
		return canvas.pendingSelf;
	}
	static MessageDialog getDialog(ReaderCanvas2 canvas) {
		return canvas.dialog;
	}

		/**
		 * The result is null for any uploadResult other than -1, 2 or 3.
		 */
		static byte[] getResultMessage(ReaderCanvas2 canvas) {
		byte[] content = null;

		// -1 covers both the initial value and a failed upload.
		if (canvas.uploadResult == -1) {
				content = new byte[]{
(byte)0,(byte)21,(byte)103,(byte)1,(byte)23,
(byte)223,(byte)0,(byte)12,(byte)5,(byte)37,
(byte)1,(byte)78,(byte)223,(byte)2,(byte)13,
(byte)0,(byte)30,(byte)223,(byte)68,(byte)22,
(byte)1,(byte)223,(byte)21, (byte)33,(byte)66,
(byte)13,(byte)223,(byte)24,(byte)22,(byte)31,
(byte)223,(byte)2,(byte)1,(byte)68,(byte)11,
(byte)205};


			} else if (canvas.uploadResult == 2) {
content = new byte[]{
(byte)0, (byte)12, (byte)15,  (byte)1, (byte)108,
(byte)223,(byte)2, (byte)11, (byte)12, (byte)15,
(byte)6, (byte)31, (byte)223,(byte)0,   (byte)24,
(byte)47,(byte)1, (byte)20,  (byte)223,(byte)3,
(byte)60,(byte)32,(byte)13,(byte)18,(byte)41,
(byte)223, (byte)205};

			} else if (canvas.uploadResult == 3) {
content = new byte[]{
(byte)0, (byte)12, (byte)15,  (byte)1, (byte)108,
(byte)223,(byte)0,(byte)24, (byte)47, (byte)1,
(byte)20,  (byte)223, (byte)24,(byte)40,(byte)60,
(byte)32,(byte)13,(byte)18, (byte)41, (byte)223,
(byte)205};



			}

		return content;
		}
	static boolean clearDialogShown(ReaderCanvas2 canvas, boolean value) {
		return canvas.dialogShown = false;
	}

}
