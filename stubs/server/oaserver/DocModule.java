/*
 * The document centre of the OA server replacement: modules, each with a root folder; the folders
 * and files are the tree under stubs/server/docs (a module's "root" names its folder there, and
 * personal documents, type 6, live in personal/<userId>), with each file's bytes in Store.files.
 * Users share personal folders with others (seed "docs.shares"). Archives (.zip) are read for
 * real: an archive path is the file id, then "!" and the path of each nested archive, and after
 * the last "!" the path inside it.
 */
package oaserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class DocModule extends Module {
    static final int PERSONAL = 6;

    private final File root;
    private final JSONObject docs;
    /** Path under the docs folder to the stored file's id. */
    private final Map<String, String> fileIds = new LinkedHashMap<String, String>();

    public DocModule(Store store) {
        super(store);
        root = new File(store.dir, "docs");
        docs = store.seed.optJSONObject("docs") == null ? new JSONObject() : store.seed.optJSONObject("docs");
        register(root);
        op("getDocumentCenterList", call -> {
            JSONArray info = new JSONArray();
            JSONArray modules = docs.getJSONArray("modules");
            for (int i = 0; i < modules.length(); i++) {
                info.put(new JSONObject().put("type", modules.getJSONObject(i).getInt("type"))
                        .put("name", modules.getJSONObject(i).getString("name")));
            }
            return new JSONObject().put("info", info).toString();
        });
        op("getRootFolderId", call -> {
            int type = Integer.parseInt(call.get("type"));
            JSONArray modules = docs.getJSONArray("modules");
            for (int i = 0; i < modules.length(); i++) {
                if (modules.getJSONObject(i).getInt("type") == type) {
                    String dir = type == PERSONAL ? "personal/" + call.user.id : modules.getJSONObject(i).getString("root");
                    return new JSONObject().put("info", dir).toString();
                }
            }
            return result("0", "没有这个文档模块");
        });
        op("getDirsContent", call -> {
            String dir = call.get("commonDirId");
            File folder = new File(root, dir);
            if (!readable(call.user.id, dir) || !folder.isDirectory()) {
                return result("0", "您没有查看该文件夹的权限");
            }
            JSONArray dirs = new JSONArray();
            JSONArray files = new JSONArray();
            File[] children = folder.listFiles();
            Arrays.sort(children);
            for (File f : children) {
                String path = dir + "/" + f.getName();
                if (f.isDirectory()) {
                    dirs.put(new JSONObject().put("commonDirId", path).put("dispName", f.getName()).put("dirQuota", shared(path) ? "1" : "0"));
                } else {
                    files.put(new JSONObject().put("fileStorageId", fileIds.get(path)).put("fileName", f.getName()).put("asize", f.length()));
                }
            }
            return new JSONObject().put("info", new JSONObject().put("DIR", dirs).put("FILE", files)).toString();
        });
        op("getDocumentShareToMe", call -> {
            JSONArray info = new JSONArray();
            List<String> owners = new ArrayList<String>();
            JSONArray shares = docs.getJSONArray("shares");
            for (int i = 0; i < shares.length(); i++) {
                String owner = shares.getJSONObject(i).getString("owner");
                if (sharedWith(shares.getJSONObject(i), call.user.id) && !owners.contains(owner)) {
                    owners.add(owner);
                    info.put(new JSONObject().put("userId", owner).put("userName", name(owner)));
                }
            }
            return new JSONObject().put("info", info).toString();
        });
        op("fetchFolderByShareMeWithOwnerId", call -> {
            JSONArray info = new JSONArray();
            JSONArray shares = docs.getJSONArray("shares");
            for (int i = 0; i < shares.length(); i++) {
                JSONObject share = shares.getJSONObject(i);
                if (share.getString("owner").equals(call.get("userId")) && sharedWith(share, call.user.id)) {
                    String dir = share.getString("dir");
                    info.put(new JSONObject().put("dirId", dir).put("dirName", dir.substring(dir.lastIndexOf('/') + 1)));
                }
            }
            return new JSONObject().put("info", info).toString();
        });
        op("uploadFileFromFileCenter", call -> {
            JSONArray chosen = new JSONArray(call.get("fileArrayJArrayString"));
            JSONArray attachments = new JSONArray();
            for (int i = 0; i < chosen.length(); i++) {
                Store.StoredFile f = store.files.get(chosen.getJSONObject(i).getString("fileStorageId"));
                attachments.put(store.addFile(f.name, f.bytes).json());
            }
            return new JSONObject().put("info", attachments).toString();
        });
        op("getZipRarContent", call -> {
            Store.StoredFile f = store.files.get(call.get("fileId"));
            if (f == null || !f.name.endsWith(".zip")) {
                return result("0", "无法打开该压缩文件");
            }
            return result("1", listing(f.id, ""));
        });
        op("getRarZipContentByPath", call -> {
            String archive = call.get("filePath");
            archive = archive.endsWith("!") ? archive.substring(0, archive.length() - 1) : archive.replace("!/", "!");
            return new JSONObject().put("info", listing(archive, call.get("relativePath"))).toString();
        });
        op("download2", call -> {
            String path = call.get("filePath");
            int bang = path.lastIndexOf('!');
            byte[] bytes = entry(archive(path.substring(0, bang)), strip(path.substring(bang + 1)));
            return range(bytes, call);
        });
    }

    private void register(File dir) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        Arrays.sort(children);
        for (File f : children) {
            if (f.isDirectory()) {
                register(f);
            } else {
                try {
                    String path = root.toPath().relativize(f.toPath()).toString().replace(File.separatorChar, '/');
                    fileIds.put(path, store.addFile(f.getName(), Files.readAllBytes(f.toPath())).id);
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
        }
    }

    /** Whether a folder is shared with someone. */
    private boolean shared(String dir) throws JSONException {
        JSONArray shares = docs.getJSONArray("shares");
        for (int i = 0; i < shares.length(); i++) {
            if (shares.getJSONObject(i).getString("dir").equals(dir)) {
                return true;
            }
        }
        return false;
    }

    private static boolean sharedWith(JSONObject share, String userId) throws JSONException {
        JSONArray to = share.getJSONArray("to");
        for (int i = 0; i < to.length(); i++) {
            if (to.getString(i).equals(userId)) {
                return true;
            }
        }
        return false;
    }

    /** Public modules are readable by all; a personal folder by its owner and those it is shared with. */
    private boolean readable(String userId, String dir) throws JSONException {
        if (dir.contains("..") || !dir.startsWith("personal/")) {
            return !dir.contains("..");
        }
        if (dir.equals("personal/" + userId) || dir.startsWith("personal/" + userId + "/")) {
            return true;
        }
        JSONArray shares = docs.getJSONArray("shares");
        for (int i = 0; i < shares.length(); i++) {
            String shared = shares.getJSONObject(i).getString("dir");
            if (sharedWith(shares.getJSONObject(i), userId) && (dir.equals(shared) || dir.startsWith(shared + "/"))) {
                return true;
            }
        }
        return false;
    }

    /** The entries of an archive folder: direct children of the path inside the archive. */
    private JSONObject listing(String archive, String inside) throws JSONException {
        String prefix = strip(inside);
        prefix = prefix.isEmpty() ? "" : prefix + "/";
        JSONArray list = new JSONArray();
        List<String> seen = new ArrayList<String>();
        for (Map.Entry<String, byte[]> e : entries(archive(archive)).entrySet()) {
            String name = e.getKey();
            if (!name.startsWith(prefix) || name.equals(prefix)) {
                continue;
            }
            String rest = name.substring(prefix.length());
            int slash = rest.indexOf('/');
            String child = slash < 0 ? rest : rest.substring(0, slash);
            if (seen.contains(child)) {
                continue;
            }
            seen.add(child);
            if (slash < 0) {
                list.put(new JSONObject().put("isFile", "true").put("fileName", child).put("fileSize", String.valueOf(e.getValue().length))
                        .put("downloadPath", ""));
            } else {
                list.put(new JSONObject().put("isFile", "false").put("fileName", child).put("filePath", archive)
                        .put("downloadPath", prefix + child));
            }
        }
        return new JSONObject().put("currentPath", archive + "!" + prefix.replaceAll("/$", "")).put("fileInfoList", list);
    }

    /** The bytes of an archive: a stored file's id, then the path of each nested archive after "!". */
    private byte[] archive(String path) {
        String[] chain = path.split("!");
        byte[] bytes = store.files.get(strip(chain[0])).bytes;
        for (int i = 1; i < chain.length; i++) {
            bytes = entry(bytes, strip(chain[i]));
        }
        return bytes;
    }

    private static byte[] entry(byte[] zip, String name) {
        byte[] bytes = entries(zip).get(name);
        if (bytes == null) {
            throw new IllegalArgumentException("no entry " + name);
        }
        return bytes;
    }

    private static Map<String, byte[]> entries(byte[] zip) {
        Map<String, byte[]> entries = new LinkedHashMap<String, byte[]>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry()) {
                entries.put(e.getName(), in.readAllBytes());
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return entries;
    }

    private static String strip(String path) {
        return path.replaceAll("^/+", "");
    }
}
