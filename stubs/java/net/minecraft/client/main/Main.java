// Stand-in for the game launcher with Forge: finds and starts the mod, loads the game's content and
// shows the mod's config screen in a Swing window.
package net.minecraft.client.main;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.WindowConstants;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.PathPackResources;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.RepositorySource;
import net.minecraft.server.packs.resources.IoSupplier;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Tier;
import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.event.AddPackFindersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.common.TierSortingRegistry;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;

import slimeknights.tconstruct.library.materials.MaterialRegistry;
import slimeknights.tconstruct.library.modifiers.ModifierManager;
import slimeknights.tconstruct.library.recipe.material.MaterialRecipeCache;

public final class Main {
    public static final int GUI_WIDTH = 640;
    public static final int GUI_HEIGHT = 480;
    private static final int SCALE = 2;
    /** The game's built-in content, in data-pack layout. */
    private static final Path GAME_DATA = Path.of("stubs/gamedata");
    private static final String[] ITEMS = {"iron_ingot", "gold_ingot", "copper_ingot", "diamond", "emerald",
            "stick", "oak_planks", "cobblestone", "flint", "bone", "string"};

    private Main() {}

    /**
     * Minecraft's Main reads many options and runs the game loop in a GLFW window, whereas this
     * stub reads only --gameDir and --lang, as pairs, and shows one screen in a Swing window.
     */
    public static void main(String[] args) throws Exception {
        Path gameDir = Path.of("run");
        String language = "en_us";
        for (int index = 0; index + 1 < args.length; index += 2) {
            if (args[index].equals("--gameDir")) gameDir = Path.of(args[index + 1]);
            if (args[index].equals("--lang")) language = args[index + 1];
        }
        Path dir = gameDir;
        String lang = language;
        SwingUtilities.invokeAndWait(() -> {
            try {
                openWindow(boot(dir, lang));
            } catch (Exception exception) {
                throw new IllegalStateException(exception);
            }
        });
    }

    /** Starts the game without a window: mods, packs, language, registries, then the mod's config screen. */
    public static Minecraft boot(Path gameDir, String language) throws Exception {
        FMLPaths.setGameDir(gameDir);
        Map<Class<?>, List<Method>> listeners = new HashMap<>();
        List<Path> mods = modRoots();
        List<Class<?>> classes = new ArrayList<>();
        for (Path root : mods) classes.addAll(classes(root));
        for (Class<?> type : classes) {
            if (type.isAnnotationPresent(Mod.class)) type.getDeclaredConstructor().newInstance();
            Mod.EventBusSubscriber subscriber = type.getAnnotation(Mod.EventBusSubscriber.class);
            // MOD-bus subscribers are taken whatever their dist or modid, and their one-argument
            // methods are later called by reflection with a null target, so only static ones work;
            // Forge instead registers such classes on the mod's event bus.
            if (subscriber == null || subscriber.bus() != Mod.EventBusSubscriber.Bus.MOD) continue;
            for (Method method : type.getDeclaredMethods()) {
                if (method.isAnnotationPresent(SubscribeEvent.class) && method.getParameterCount() == 1) {
                    listeners.computeIfAbsent(method.getParameterTypes()[0], key -> new ArrayList<>()).add(method);
                }
            }
        }
        Map<PackType, List<PackResources>> packs = new HashMap<>();
        for (PackType type : PackType.values()) {
            List<RepositorySource> sources = new ArrayList<>();
            AddPackFindersEvent event = new AddPackFindersEvent(type, sources::add);
            for (Method method : listeners.getOrDefault(AddPackFindersEvent.class, List.of())) {
                method.setAccessible(true);
                method.invoke(null, event);
            }
            List<PackResources> stack = new ArrayList<>();
            stack.add(new PathPackResources("vanilla", GAME_DATA, true));
            // Each mod file is also a built-in pack of its own assets and data.
            for (Path root : mods) stack.add(new PathPackResources("mod:" + root, root, true));
            for (RepositorySource source : sources) {
                source.loadPacks(pack -> {
                    if (pack.position() == Pack.Position.TOP) stack.add(pack.open());
                    else stack.add(1, pack.open());
                });
            }
            packs.put(type, stack);
        }
        ResourceManager clientResources = new ResourceManager(PackType.CLIENT_RESOURCES, packs.get(PackType.CLIENT_RESOURCES));
        ResourceManager serverData = new ResourceManager(PackType.SERVER_DATA, packs.get(PackType.SERVER_DATA));
        I18n.setLanguage(language(packs.get(PackType.CLIENT_RESOURCES), language));

        ForgeRegistry<Item> items = (ForgeRegistry<Item>) ForgeRegistries.ITEMS;
        // The item registry is cleared and refilled with eleven plain items and three fixed tags,
        // whereas the game registers all of its items and loads tags from data packs.
        items.clear();
        for (String name : ITEMS) items.register(new ResourceLocation("minecraft", name), new Item());
        items.addTag(new ResourceLocation("forge", "ingots"), id("iron_ingot"), id("gold_ingot"), id("copper_ingot"));
        items.addTag(new ResourceLocation("forge", "gems"), id("diamond"), id("emerald"));
        items.addTag(new ResourceLocation("minecraft", "planks"), id("oak_planks"));
        if (TierSortingRegistry.getSortedTiers().isEmpty()) {
            for (String tier : List.of("wood", "stone", "iron", "diamond", "netherite")) {
                TierSortingRegistry.register(id(tier), new Tier() {});
            }
        }
        MaterialRegistry.load(serverData);
        ModifierManager.INSTANCE.load(serverData);
        MaterialRecipeCache.load(serverData);

        // The player carries this fixed set of stacks of four, not an inventory taken from a
        // world.
        Inventory inventory = new Inventory(36);
        String[] carried = {"iron_ingot", "copper_ingot", "stick", "iron_ingot", "cobblestone", "diamond"};
        for (int slot = 0; slot < carried.length; slot++) {
            inventory.setItem(slot, new ItemStack(items.getValue(id(carried[slot])), 4));
        }
        Minecraft minecraft = new Minecraft(clientResources, new MinecraftServer(serverData),
                new LocalPlayer(inventory), GUI_WIDTH, GUI_HEIGHT);
        // The config screen opens at start with a null parent, whereas in Forge the mods list
        // opens it and passes itself as the parent.
        ModLoadingContext.get().getExtensionPoint(ConfigScreenHandler.ConfigScreenFactory.class)
                .ifPresent(factory -> minecraft.m_91152_(factory.screenFunction().apply(minecraft, null)));
        return minecraft;
    }

    private static ResourceLocation id(String path) {
        return new ResourceLocation("minecraft", path);
    }

    /** Every classpath folder or jar that holds META-INF/mods.toml, as Forge finds mods, as a folder. */
    private static List<Path> modRoots() throws Exception {
        List<Path> roots = new ArrayList<>();
        for (URL url : Collections.list(Thread.currentThread().getContextClassLoader().getResources("META-INF/mods.toml"))) {
            if (url.getProtocol().equals("jar")) {
                URI jar = URI.create(url.toString().substring(0, url.toString().indexOf("!/")));
                FileSystem files;
                try {
                    files = FileSystems.newFileSystem(jar, Map.of());
                } catch (FileSystemAlreadyExistsException exception) {
                    files = FileSystems.getFileSystem(jar);
                }
                roots.add(files.getPath("/"));
            } else {
                roots.add(Path.of(url.toURI()).getParent().getParent());
            }
        }
        return roots;
    }

    private static List<Class<?>> classes(Path root) throws Exception {
        List<Class<?>> classes = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : files.filter(file -> file.toString().endsWith(".class")).toList()) {
                String name = root.relativize(file).toString().replace('\\', '/');
                classes.add(Class.forName(name.substring(0, name.length() - 6).replace('/', '.'), false,
                        Thread.currentThread().getContextClassLoader()));
            }
        }
        return classes;
    }

    /** The language's entries: every pack's en_us files bottom to top, then the chosen language over them. */
    private static Map<String, String> language(List<PackResources> packs, String language) throws Exception {
        Map<String, String> entries = new HashMap<>();
        for (String code : language.equals("en_us") ? List.of("en_us") : List.of("en_us", language)) {
            for (PackResources pack : packs) {
                for (String namespace : pack.m_5698_(PackType.CLIENT_RESOURCES)) {
                    IoSupplier<java.io.InputStream> file = pack.m_214146_(PackType.CLIENT_RESOURCES,
                            new ResourceLocation(namespace, "lang/" + code + ".json"));
                    if (file == null) continue;
                    try (InputStreamReader reader = new InputStreamReader(file.get(), StandardCharsets.UTF_8)) {
                        JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                        json.entrySet().forEach(entry -> entries.put(entry.getKey(), entry.getValue().getAsString()));
                    }
                }
            }
        }
        return entries;
    }

    /** A 640×480 GUI drawn at scale 2, repainted 20 times a second, with input forwarded to the screen. */
    private static void openWindow(Minecraft minecraft) {
        JFrame frame = new JFrame("Minecraft 1.20.1 (stand-in)");
        int[] mouse = new int[2];
        JPanel panel = new JPanel() {
            @Override
            protected void paintComponent(Graphics graphics) {
                super.paintComponent(graphics);
                Screen screen = minecraft.screen();
                if (screen == null) return;
                Graphics2D g = (Graphics2D) graphics.create();
                g.scale(SCALE, SCALE);
                // Partial tick is always 0 here, whereas the game passes the fraction of a tick
                // that has elapsed.
                screen.m_88315_(new GuiGraphics(g, GUI_WIDTH, GUI_HEIGHT), mouse[0], mouse[1], 0);
                g.dispose();
            }
        };
        panel.setPreferredSize(new Dimension(GUI_WIDTH * SCALE, GUI_HEIGHT * SCALE));
        panel.setFocusable(true);
        panel.setFocusTraversalKeysEnabled(false);
        MouseAdapter mouseInput = new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent event) {
                panel.requestFocusInWindow();
                int button = event.getButton() == MouseEvent.BUTTON1 ? 0 : event.getButton() == MouseEvent.BUTTON3 ? 1 : 2;
                if (minecraft.screen() != null) minecraft.screen().m_6375_(event.getX() / (double) SCALE, event.getY() / (double) SCALE, button);
            }

            @Override
            public void mouseMoved(MouseEvent event) {
                mouse[0] = event.getX() / SCALE;
                mouse[1] = event.getY() / SCALE;
            }

            @Override
            public void mouseWheelMoved(MouseWheelEvent event) {
                if (minecraft.screen() != null) minecraft.screen().m_6050_(event.getX() / (double) SCALE, event.getY() / (double) SCALE, -event.getPreciseWheelRotation());
            }
        };
        panel.addMouseListener(mouseInput);
        panel.addMouseMotionListener(mouseInput);
        panel.addMouseWheelListener(mouseInput);
        // Only these ten keys reach the screen, as GLFW key codes, with scan code and modifiers
        // always 0, whereas the game forwards every key with both.
        Map<Integer, Integer> keys = Map.of(KeyEvent.VK_ESCAPE, 256, KeyEvent.VK_ENTER, 257, KeyEvent.VK_BACK_SPACE, 259,
                KeyEvent.VK_DELETE, 261, KeyEvent.VK_RIGHT, 262, KeyEvent.VK_LEFT, 263, KeyEvent.VK_DOWN, 264,
                KeyEvent.VK_UP, 265, KeyEvent.VK_HOME, 268, KeyEvent.VK_END, 269);
        panel.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent event) {
                Integer key = keys.get(event.getKeyCode());
                if (key != null && minecraft.screen() != null) minecraft.screen().m_7933_(key, 0, 0);
            }

            @Override
            public void keyTyped(KeyEvent event) {
                char typed = event.getKeyChar();
                if (typed >= 32 && typed != 127 && minecraft.screen() != null) minecraft.screen().m_5534_(typed, 0);
            }
        });
        minecraft.onClose(() -> System.exit(0));
        frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        frame.add(panel);
        frame.pack();
        frame.setVisible(true);
        panel.requestFocusInWindow();
        new Timer(50, event -> panel.repaint()).start();
    }
}
