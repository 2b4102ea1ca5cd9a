// Stand-in for the app's content servers (which cannot be had): the lists of knowledge.php and maradmins.php
// (paged and searched), the suggestion and send-file scripts, documents, images, music and pages, all read
// from the data dir beside the server.
package stubserver;

import javax.imageio.ImageIO;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Content {
    private final File staticDir;
    /** list id (file name of lists/<id>.tsv) → rows, each row its header keys → values */
    private final Map<String, List<Map<String, String>>> lists = new HashMap<>();
    /** document path under /device/ → its title (documents.txt: path, optionally a tab and the title; else the file name) */
    private final Map<String, String> documents = new HashMap<>();
    private final String redirect;

    Content(File data) throws IOException {
        staticDir = new File(data, "static");
        File[] files = new File(data, "lists").listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.getName().endsWith(".tsv")) lists.put(f.getName().substring(0, f.getName().length() - 4), readTsv(f));
            }
        }
        for (String line : Files.readAllLines(new File(data, "documents.txt").toPath(), StandardCharsets.UTF_8)) {
            String[] cells = line.split("\t", 2);
            String name = cells[0].substring(cells[0].lastIndexOf('/') + 1).replaceFirst("\\.pdf$", "").replace('_', ' ').trim();
            if (!cells[0].isEmpty()) documents.put(cells[0], cells.length > 1 ? cells[1] : name);
        }
        redirect = new String(Files.readAllBytes(new File(data, "redirect.txt").toPath()), StandardCharsets.UTF_8).trim();
    }

    /** Answers a content path (after /device/), or null when there is none. */
    Reply handle(String path, Map<String, String> params) throws IOException {
        switch (path) {
            case "knowledge.php":
                return list(params.get("id"), params);
            case "maradmins.php":
                return list("Maradmins", params);
            case "postCadence.php":
            case "sendFile.php":
                return Reply.text("1");
            case "image.php":
                return scaled(params.get("filename"), params.get("scale"));
            case "redirect.php": {
                Reply r = new Reply(302, "text/plain; charset=utf-8", new byte[0]);
                r.headers.put("Location", redirect);
                return r;
            }
            default:
                File f = staticFile(path);
                if (f != null) return file(f);
                if (documents.containsKey(path)) return new Reply(200, "application/pdf", pdf(documents.get(path)));
                return null;
        }
    }

    /** One page of a list: rows whose values contain the query (case-insensitive), rpp rows per page, pages counted from 1. */
    private Reply list(String id, Map<String, String> params) {
        List<Map<String, String>> rows = id == null ? null : lists.get(id);
        if (rows == null) return null;
        String query = params.get("query") == null ? "" : params.get("query").trim().toLowerCase(Locale.ROOT);
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> row : rows) {
            for (String value : row.values()) {
                if (value.toLowerCase(Locale.ROOT).contains(query)) {
                    found.add(row);
                    break;
                }
            }
        }
        int rpp = number(params.get("rpp"), 0);
        if (rpp > 0) {
            int from = (Math.max(number(params.get("page"), 1), 1) - 1) * rpp;
            found = from >= found.size() ? Collections.<Map<String, String>>emptyList()
                    : found.subList(from, Math.min(from + rpp, found.size()));
        }
        return Reply.json(Json.write(Collections.singletonMap("android", found)));
    }

    private static int number(String s, int otherwise) {
        try {
            return s == null ? otherwise : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    /** A wallpaper (static bg/a/<filename>) scaled by the given factor (thumbnails 0.1, full 1.0). */
    private Reply scaled(String filename, String scale) throws IOException {
        File f = filename == null ? null : staticFile("bg/a/" + filename);
        if (f == null) return null;
        double factor;
        try {
            factor = scale == null ? 1.0 : Double.parseDouble(scale);
        } catch (NumberFormatException e) {
            return new Reply(400, "text/plain; charset=utf-8", "bad scale".getBytes(StandardCharsets.UTF_8));
        }
        if (factor <= 0 || factor >= 1.0) return file(f);
        BufferedImage in = ImageIO.read(new ByteArrayInputStream(Files.readAllBytes(f.toPath())));
        int w = Math.max(1, (int) Math.round(in.getWidth() * factor));
        int h = Math.max(1, (int) Math.round(in.getHeight() * factor));
        BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = out.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(in, 0, 0, w, h, null);
        g.dispose();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(out, "jpg", bytes);
        return new Reply(200, "image/jpeg", bytes.toByteArray());
    }

    private File staticFile(String path) throws IOException {
        File f = new File(staticDir, path).getCanonicalFile();
        return f.isFile() && f.getPath().startsWith(staticDir.getCanonicalPath() + File.separator) ? f : null;
    }

    private static Reply file(File f) throws IOException {
        String name = f.getName().toLowerCase(Locale.ROOT);
        String type = name.endsWith(".jpg") || name.endsWith(".jpeg") ? "image/jpeg"
                : name.endsWith(".png") ? "image/png"
                : name.endsWith(".htm") || name.endsWith(".html") ? "text/html; charset=utf-8"
                : name.endsWith(".pdf") ? "application/pdf"
                : name.endsWith(".mp3") ? "audio/mpeg"
                : name.endsWith(".plist") ? "application/xml; charset=utf-8"
                : "application/octet-stream";
        Reply r = new Reply(200, type, Files.readAllBytes(f.toPath()));
        r.headers.put("Last-Modified", DateTimeFormatter.RFC_1123_DATE_TIME.format(
                Instant.ofEpochMilli(f.lastModified()).atOffset(ZoneOffset.UTC)));
        return r;
    }

    /** A one-page PDF showing the document's title. */
    static byte[] pdf(String title) {
        String text = title.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
        String stream = "BT /F1 18 Tf 72 720 Td (" + text + ") Tj ET";
        String[] objects = {
            "<< /Type /Catalog /Pages 2 0 R >>",
            "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
            "<< /Length " + stream.getBytes(StandardCharsets.ISO_8859_1).length + " >>\nstream\n" + stream + "\nendstream",
            "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
        };
        StringBuilder out = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objects.length];
        for (int i = 0; i < objects.length; i++) {
            offsets[i] = out.length();
            out.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = out.length();
        out.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) out.append(String.format("%010d 00000 n \n", offset));
        out.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        return out.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    /** Tab-separated rows under a header line of keys; "\n", "\t" and "\\" in a cell stand for newline, tab and backslash. */
    private static List<Map<String, String>> readTsv(File f) throws IOException {
        List<String> lines = Files.readAllLines(f.toPath(), StandardCharsets.UTF_8);
        List<Map<String, String>> rows = new ArrayList<>();
        if (lines.isEmpty()) return rows;
        String[] keys = lines.get(0).split("\t");
        for (String line : lines.subList(1, lines.size())) {
            if (line.isEmpty()) continue;
            String[] cells = line.split("\t", -1);
            Map<String, String> row = new LinkedHashMap<>();
            for (int i = 0; i < keys.length; i++) row.put(keys[i], i < cells.length ? unescape(cells[i]) : "");
            rows.add(Collections.unmodifiableMap(row));
        }
        return rows;
    }

    private static String unescape(String s) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' && i + 1 < s.length()) {
                char n = s.charAt(++i);
                out.append(n == 'n' ? '\n' : n == 't' ? '\t' : n);
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }
}
