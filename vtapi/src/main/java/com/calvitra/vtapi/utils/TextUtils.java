package com.calvitra.vtapi.utils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Pattern;

import lombok.extern.slf4j.Slf4j;

import org.springframework.util.DigestUtils;

@Slf4j
public class TextUtils {

    private static final Pattern INVALID_XML_CHARACTERS =
            Pattern.compile("[^\\u0009\\u000A\\u000D\\u0020-\\uD7FF\\uE000-\\uFFFD\\x{10000}-\\x{10FFFF}]");

    private static TextUtils instance = null;

    private TextUtils() {
    }

    public static synchronized TextUtils getInstance() {
        if (null == instance) {
            instance = new TextUtils();
        }
        return instance;
    }

    private Path cacheFile(String folder, String url) {
        return Path.of(folder, DigestUtils.md5DigestAsHex(url.getBytes(StandardCharsets.UTF_8)) + ".html");
    }

    /**
     * the page cached for the URL in the folder, or null
     */
    public String readURL(String folder, String url) {
        Path file = cacheFile(folder, url);
        if (!Files.isRegularFile(file)) {
            return null;
        }
        try {
            return Files.readString(file);
        } catch (IOException exception) {
            log.warn("Problem reading cached page {}", file, exception);
            return null;
        }
    }

    /**
     * caches the page of the URL in the folder
     */
    public void writeURL(String folder, String url, String html) {
        Path file = cacheFile(folder, url);
        try {
            Files.writeString(file, html);
        } catch (IOException exception) {
            log.warn("Problem caching page {}", file, exception);
        }
    }

    public String removeInvalidXmlCharacters(String text) {
        return INVALID_XML_CHARACTERS.matcher(text).replaceAll("");
    }

    /**
     * drops the runs of non-space characters longer than max
     */
    public String removeLongCharacterStrings(String text, int max) {
        return text.replaceAll("\\S{" + (max + 1) + ",}", "");
    }
}
