/*
 * Builds plain strings from the literal or translated content followed by each sibling's string,
 * and stores formatting without it ever changing the text. Translations load once, on first use,
 * from every en_us.json under assets on the class path. When a key appears in more than one file,
 * the first file read keeps it.
 */
package net.minecraft;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for Minecraft's mutable text (intermediary class_5250): content, appended siblings
 * and formatting. Translation keys resolve from every {@code assets/*}{@code /lang/en_us.json} on
 * the class path; a missing key shows the key.
 */
public final class class_5250 implements class_2561 {
    private static final Pattern ARG = Pattern.compile("%(?:(\\d+)\\$)?([sd%])");
    private static Map<String, String> lang;

    private final String content;
    private final boolean translatable;
    private final Object[] args;
    private final List<class_2561> siblings = new ArrayList<>();
    private final List<class_124> formatting = new ArrayList<>();

    class_5250(String content, boolean translatable, Object... args) {
        this.content = content;
        this.translatable = translatable;
        this.args = args;
    }

    public class_5250 method_27695(class_124... codes) {
        Collections.addAll(formatting, codes);
        return this;
    }

    public class_5250 method_27692(class_124 code) {
        formatting.add(code);
        return this;
    }

    public class_5250 method_10852(class_2561 sibling) {
        siblings.add(sibling);
        return this;
    }

    public List<class_124> formatting() {
        return List.copyOf(formatting);
    }

    @Override
    public String getString() {
        StringBuilder out = new StringBuilder(translatable ? translate() : content);
        for (class_2561 sibling : siblings) {
            out.append(sibling.getString());
        }
        return out.toString();
    }

    @Override
    public String toString() {
        return getString();
    }

    private String translate() {
        String pattern = language().get(content);
        if (pattern == null) {
            return content;
        }
        Matcher m = ARG.matcher(pattern);
        StringBuilder out = new StringBuilder();
        int next = 0;
        while (m.find()) {
            String value;
            if (m.group(2).equals("%")) {
                value = "%";
            } else {
                int index = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
                Object arg = index < args.length ? args[index] : "";
                value = arg instanceof class_2561 text ? text.getString() : String.valueOf(arg);
            }
            m.appendReplacement(out, Matcher.quoteReplacement(value));
        }
        m.appendTail(out);
        return out.toString();
    }

    private static synchronized Map<String, String> language() {
        if (lang != null) {
            return lang;
        }
        lang = new HashMap<>();
        try {
            // Every class-path root holding assets/: a directory or a jar.
            Enumeration<URL> roots = class_5250.class.getClassLoader().getResources("assets");
            while (roots.hasMoreElements()) {
                URL root = roots.nextElement();
                if (root.getProtocol().equals("jar")) {
                    JarFile jar = ((JarURLConnection) root.openConnection()).getJarFile();
                    for (JarEntry e : Collections.list(jar.entries())) {
                        if (e.getName().matches("assets/[^/]+/lang/en_us\\.json")) {
                            readLang(jar.getInputStream(e));
                        }
                    }
                } else if (root.getProtocol().equals("file")) {
                    File[] namespaces = new File(root.toURI()).listFiles();
                    for (File ns : namespaces == null ? new File[0] : namespaces) {
                        File file = new File(ns, "lang/en_us.json");
                        if (file.isFile()) {
                            readLang(new FileInputStream(file));
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return lang;
    }

    private static void readLang(InputStream stream) throws IOException {
        try (Reader in = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseReader(in).getAsJsonObject().entrySet()) {
                lang.putIfAbsent(e.getKey(), e.getValue().getAsString());
            }
        }
    }
}
