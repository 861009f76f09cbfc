/*
 * File operations of the OA server replacement: chunked uploads (uploadFile), recordings
 * (uploadFileForIPhone), signatures (uploadSignImg) and ranged downloads (download). Files live in Store.files and are also
 * served by GET; the seed's "files" are stored first, as f1, f2, ...
 */
package oaserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class FileModule extends Module {

    public FileModule(Store store) {
        super(store);
        JSONArray seeded = store.seed.optJSONArray("files");
        for (int i = 0; seeded != null && i < seeded.length(); i++) {
            JSONObject f = seeded.optJSONObject(i);
            byte[] bytes;
            try {
                bytes = f.has("path") ? Files.readAllBytes(new File(store.dir, f.optString("path")).toPath())
                        : f.has("base64") ? Base64.getDecoder().decode(f.optString("base64")) : f.optString("text").getBytes(StandardCharsets.UTF_8);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            store.addFile(f.optString("name"), bytes);
        }
        op("uploadFile", call -> {
            byte[] chunk = Base64.getMimeDecoder().decode(call.get("readFile"));
            int length = Integer.parseInt(call.get("readLength"));
            Store.StoredFile f = store.files.get(call.get("writeToPath"));
            if (f == null) {
                String path = call.get("uploadPath");
                f = store.addFile(path.substring(path.lastIndexOf('/') + 1), new byte[0]);
            }
            ByteArrayOutputStream all = new ByteArrayOutputStream();
            all.write(f.bytes, 0, f.bytes.length);
            all.write(chunk, 0, Math.min(length, chunk.length));
            f.bytes = all.toByteArray();
            return new JSONObject().put("info", new JSONObject().put("writeToPath", f.id)
                    .put("uploadFileNameAry", new JSONArray().put(f.json()))).toString();
        });
        op("uploadFileForIPhone", call -> {
            byte[] bytes = Base64.getMimeDecoder().decode(call.get("fileBytes"));
            String type = call.get("fileType");
            if (type == null) {
                Store.StoredFile f = store.addFile("录音." + call.get("fileName"), bytes);
                return new JSONObject().put("info", f.json()).toString();
            }
            // With the chat feature on, the name travels in Base64 with "+" as "#6x;" and "=" as "#7x;".
            String name = call.get("fileName");
            String plain = new String(Base64.getMimeDecoder().decode(name.replace("#6x;", "+").replace("#7x;", "=")), StandardCharsets.UTF_8);
            Store.StoredFile f = store.addFile(plain + "." + type, bytes);
            return new JSONObject().put("info", f.json().put("fileName", name)).toString();
        });
        op("uploadSignImg", call -> {
            Store.StoredFile f = store.addFile("sign.jpg", Base64.getMimeDecoder().decode(call.get("imageSource")));
            return new JSONObject().put("info", Store.FILES.substring(1) + f.id).toString();
        });
        op("download", call -> {
            Store.StoredFile f = store.files.get(call.get("fileStorageId"));
            if (f == null) {
                return "";
            }
            return range(f.bytes, call);
        });
    }
}
