package Prilavel;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * Text entry form for a search. On Back it returns to the screen it came from; on Search it hands
 * the query to the main text panel.
 */
public final class SearchForm extends Form implements CommandListener {

    private Command searchCommand;

    private Command backCommand;

    private TextField searchField;

    private Object returnScreen;

    private HablolMatin host;

    private int firstChapter;

    private int lastChapter;

    /**
     * Instantiates a new search form.
     *
     * @param host the host
     * @param returnScreen the return screen
     * @param firstChapter the first chapter searched.
     * @param lastChapter the last chapter searched.
     */
    public SearchForm(HablolMatin host, Object returnScreen, int firstChapter, int lastChapter) {
        super("");
        this.host = host;
        this.returnScreen = returnScreen;
        this.firstChapter = firstChapter;
        this.lastChapter = lastChapter;
        
        // Accepts at most 20 characters of any text.
        this.searchField = new TextField("Search for:", "", 20, TextField.ANY);
        // The lower priority value puts Search first.
        this.searchCommand = new Command("Search", Command.OK, 1);
        this.backCommand = new Command("Back", Command.CANCEL, 2);
        
        this.addCommand(this.searchCommand);
        this.addCommand(this.backCommand);
        
        this.append(this.searchField);
        this.setCommandListener(this);
    }

    /*
     Handles the Back and Search commands.
     */
    public final void commandAction(Command c, Displayable d) {

        if (c == this.backCommand) {
            // When the range spans several chapters, returnScreen must be an ItemListCanvas. When
            // it is one chapter, it must be a DialogPanel, which is reset before being shown. Any
            // other type throws ClassCastException.
            if (this.firstChapter != this.lastChapter) {
                this.host.display.setCurrent((ItemListCanvas) this.returnScreen);
            } else {
                ((DialogPanel) this.returnScreen).resetLayout();
                (this.host.display).setCurrent((DialogPanel) this.returnScreen);
            }
        } else if (c == this.searchCommand && (this.searchField.getString()).length() > 0) {
            // Empty input is ignored. The form itself is passed so the text panel can come back to
            // it.
            this.host.mainMenu.textPanel.openTitled(this, this.searchField.getString(), this.firstChapter, this.lastChapter);
            (this.host.display).setCurrent(this.host.mainMenu.textPanel);
        }
    }

}
