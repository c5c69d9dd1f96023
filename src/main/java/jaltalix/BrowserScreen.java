/*
 * Lists model files found under the adapter's base path so the user can pick one, filter the list
 * with a search string or type a path. The choice is stored as the adapter's model name before the
 * parent screen returns. init builds the widgets and starts the scan on a background thread. The
 * result is copied into FileList.entries back on the client thread and run through filter with the
 * current search text. Each edit in the search box calls filter again, which rebuilds the visible
 * rows from entries and marks the row whose path equals the current model name.
 */
package jaltalix;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.ObjectSelectionList;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

public final class BrowserScreen extends Screen {

    private final Screen parent;
    private FileList fileList;
    private EditBox searchBox;
    private EditBox pathBox;

    /**
     * Package-visible: the main menu (ParentScreen) opens it; the parent is the screen
     * restored on close or after a load.
     */
    BrowserScreen(Screen parent) {
        super(Component.translatable("csm.browser.title"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        // Search box at top
        searchBox = new EditBox(font, width / 2 - 120, 28, 240, 18,
                Component.literal("Search"));
        searchBox.setMaxLength(256);
        searchBox.setHint(Component.translatable("csm.browser.search_hint")
                .withStyle(ChatFormatting.GRAY));
        searchBox.setResponder(this::onSearchChanged);
        addRenderableWidget(searchBox);

        // File list
        int listTop = 50;
        // The list spans from y=50 to 62 pixels above the bottom edge, leaving room for the path
        // row at height-52 and the back button at height-28.
        int listBottom = height - 62;
        fileList = new FileList(minecraft, width, listBottom - listTop);
        addRenderableWidget(fileList);

        // Path field + Load button below the list
        int bottomBarY = height - 52;
        pathBox = new EditBox(font, width / 2 - 120, bottomBarY, 190, 18,
                Component.literal("Path"));
        pathBox.setMaxLength(512);
        pathBox.setHint(Component.translatable("csm.browser.path_hint")
                .withStyle(ChatFormatting.GRAY));
        // Prefilled with the current model name, so pressing Load with no row selected sets the
        // same name again.
        pathBox.setValue(ModelAdapter.instance.getModelName());
        addRenderableWidget(pathBox);

        addRenderableWidget(Button.builder(
                        Component.translatable("csm.browser.load"),
                        this::onLoad)
                .bounds(width / 2 + 75, bottomBarY - 1, 45, 20).build());

        addRenderableWidget(Button.builder(
                        CommonComponents.GUI_BACK,
                        button -> onClose())
                .bounds(width / 2 - 50, height - 28, 100, 20).build());

        // Scan async
        Path basePath = ModelAdapter.instance.getBasePath();
        // Scanning runs off the render thread, and thenAcceptAsync with the Minecraft executor
        // brings the result back to the client thread before any widget is touched. The lambda
        // reads the fileList field only when it completes, so it fills whichever list the screen
        // holds at that moment.
        CompletableFuture.supplyAsync(() -> FileScanner.scan(basePath))
                .thenAcceptAsync(files -> {
                    if (fileList != null) {
                        fileList.entries = new ArrayList<>(files);
                        fileList.filter(searchBox.getValue());
                    }
                }, minecraft);
    }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        MenuBackground.render(g, width, height, false);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // U cycles the background mode only while no text field has focus, so the letter can still
        // be typed into the search or path box.
        if (event.key() == GLFW.GLFW_KEY_U && !(getFocused() instanceof EditBox)) {
            MenuBackground.nextMode(); return true;
        }
        return super.keyPressed(event);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        g.drawCenteredString(font, title, width / 2, 10, 0xFFFFFFFF);
    }

    @Override
    public void onClose() {
        minecraft.setScreen(parent);
    }

    private void onSearchChanged(String text) {
        if (fileList != null) {
            fileList.filter(text);
        }
    }

    /**
     * A selected row takes priority over the typed path. If nothing is selected and the path field
     * is blank or whitespace only, the screen stays open and the model name is unchanged.
     */
    private void onLoad(Button button) {
        String path = null;
        if (fileList.getSelected() != null) {
            path = fileList.getSelected().info.path.toString();
        } else {
            String typed = pathBox.getValue().trim();
            if (!typed.isEmpty()) {
                path = typed;
            }
        }
        if (path != null && !path.isEmpty()) {
            ModelAdapter.instance.setModelName(path);
            minecraft.setScreen(parent);
        }
    }

    /**
     * Holds the full scanned list in entries and shows only the rows that pass the last filter.
     * Rows are 24 pixels tall and the list starts at y=50.
     */
    static final class FileList extends ObjectSelectionList<FileList.FileEntry> {

        List<FileScanner.ScannedFile> entries = new ArrayList<>();

        public FileList(net.minecraft.client.Minecraft minecraft, int width, int height) {
            super(minecraft, width, height, 50, 24);
        }

        @Override
        public int getRowWidth() {
            // Rows are at most 350 pixels wide and keep a 20-pixel margin on each side on narrow
            // screens, e.g. a width of 300 gives 260.
            return Math.min(350, this.width - 40);
        }

        private void setEntries(List<FileScanner.ScannedFile> files) {
            this.entries = new ArrayList<>(files);
        }

        /**
         * Matching is a case-insensitive substring test on the file name or display path, and an
         * empty query shows every entry. For example, the query "Cube" keeps a file named
         * "my_cube.json". A row is highlighted when its full path string equals the current model
         * name.
         */
        public void filter(String query) {
            this.clearEntries();
            String q = query.toLowerCase(Locale.ROOT);
            String current = ModelAdapter.instance.getModelName();
            for (FileScanner.ScannedFile f : this.entries) {
                if (q.isEmpty() || f.name.toLowerCase(Locale.ROOT).contains(q)
                        || f.display.toString().toLowerCase(Locale.ROOT).contains(q)) {
                    boolean isCurrent = f.path.toString().equals(current);
                    this.addEntry(new FileEntry(f, isCurrent));
                }
            }
        }

        static final class FileEntry extends Entry<FileEntry> {

            final FileScanner.ScannedFile info;
            private boolean highlighted;

            FileEntry(FileScanner.ScannedFile info, boolean highlighted) {
                this.info = info;
                this.highlighted = highlighted;
            }

            @Override
            public void renderContent(GuiGraphics g, int mouseX, int mouseY, boolean hovered, float partialTick) {
                Minecraft mc = Minecraft.getInstance();
                int x = this.getX();
                int y = this.getY();
                // Line 1: Filename with color (green if currently loaded)
                String name = info.name;
                if (highlighted) {
                    name = "> " + name;
                }
                // Colors are ARGB with full alpha: green for the current model, white otherwise.
                int nameColor = highlighted ? 0xFF55FF55 : 0xFFFFFFFF;
                g.drawString(mc.font, name, x + 4, y + 2, nameColor);
                // Line 2: Path + size in gray
                String pathAndSize = info.display.toString() + "  (" + formatSize(info.size) + ")";
                g.drawString(mc.font, pathAndSize, x + 4, y + 13, 0xFF888888);
            }

            @Override
            public Component getNarration() {
                return Component.literal(this.info.name);
            }

            /**
             * Uses 1024-based units with one decimal: 512 gives "512 B", 1536 gives "1.5 KB"
             * (1536/1024), and 3145728 gives "3.0 MB".
             */
            private static String formatSize(long bytes) {
                if (bytes < 1024) return bytes + " B";
                if (bytes < 1048576) return String.format("%.1f KB", bytes / 1024.0);
                return String.format("%.1f MB", bytes / (1024.0 * 1024.0));
            }
        }
    }
}
