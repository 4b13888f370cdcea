package Prilavel;

/**
 * Runs after the last splash page: restores the stored settings, builds the main menu and its
 * images, then opens the first screen.
 */
final class ResourceLoaderTask implements Runnable {

    private final TransitionCanvas owner;

    ResourceLoaderTask(TransitionCanvas owner) {
        this.owner = owner;
    }

    public final void run() {
        // A first run writes the defaults instead of reading them.
        SettingStore settingStore;
        (settingStore = new SettingStore(owner.midlet)).load();
        settingStore.close();
        // readSetting picked the TextLayout size before the stored oFontSize was known.
        if (owner.midlet.o_font != null) {
            owner.midlet.o_font.selectFont(ScreenConfig.oFontSize);
        }
        owner.midlet.mainMenu = new MainMenu(owner.midlet);
        // Needs the screen size the splash canvas stored on its first paint.
        owner.midlet.mainMenu.loadResources();
        // The preview stops only once the menu and its images are ready.
        owner.midlet.loading.stopPreview();
        // The first screen opens only after the main menu exists, so it can return to it.
        TransitionCanvas.openNextScreen(owner);
    }
}
