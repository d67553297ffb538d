// Stand-in for the platform's database: one in-memory store, shared by every Context, loaded
// once from kernel-store.json. The real database lies behind the platform's kernel.
package matrix.db;

import jakarta.json.Json;
import jakarta.json.JsonObject;
import jakarta.json.JsonReader;
import jakarta.json.JsonValue;

import java.io.InputStream;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import matrix.util.MatrixException;

/**
 * Business objects, their paths, the flat tables and the update locks. Callers synchronize on the store.
 */
public final class Store
{
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Store INSTANCE = load("/kernel-store.json");

    /** A business object: its basics, its attributes by full name and its stream files. */
    public static final class BusObject
    {
        public String physicalid;
        public String type;
        public String name;
        public String revision;
        public String owner;
        public String originated;
        public String modified;
        public String majorid;
        public String logicalid;
        public long updatestamp = 1;
        public final Map<String, String> attributes = new LinkedHashMap<>();
        public final Map<String, String> files = new LinkedHashMap<>();

        /** Marks a change: new modification date and update stamp. */
        public void touch()
        {
            modified = now();
            updatestamp++;
        }

        /** The values of one select key, as the kernel reads it on this object. */
        List<String> select(String key) throws MatrixException
        {
            switch (key)
            {
                case "id":
                case "physicalid": return List.of(physicalid);
                case "type": return List.of(type);
                case "name": return List.of(name);
                case "revision": return List.of(revision);
                case "owner": return List.of(owner);
                case "originated": return List.of(originated);
                case "modified": return List.of(modified);
                case "majorid": return List.of(majorid);
                case "logicalid": return List.of(logicalid);
                case "updatestamp": return List.of(Long.toString(updatestamp));
                default:
                    if (key.startsWith("attribute[")) return List.of(attribute(attributes, key));
                    throw new MatrixException("Select key '" + key + "' is not valid for business objects");
            }
        }
    }

    /** A path of an owner object to one element object, with attributes of its own. */
    static final class Path
    {
        public String id;
        public String type;
        public String owner;
        public final Map<String, String> element = new LinkedHashMap<>();
        public final Map<String, String> attributes = new LinkedHashMap<>();

        /** The values of one select key, as the kernel reads it on this path. */
        List<String> select(String key) throws MatrixException
        {
            switch (key)
            {
                case "id": return List.of(id);
                case "type": return List.of(type);
                case "owner": return List.of(owner);
                case "fullkey": return List.of("owner:" + owner + "/element:" + element.get("physicalid"));
                default:
                    if (key.startsWith("attribute[")) return List.of(attribute(attributes, key));
                    if (key.startsWith("element[0].") && element.containsKey(key.substring(11)))
                        return List.of(element.get(key.substring(11)));
                    throw new MatrixException("Select key '" + key + "' is not valid for paths");
            }
        }
    }

    private static final Pattern PATHS_SELECT = Pattern.compile("paths\\[(\\w+)\\]\\.path\\.(.+)");

    public final Map<String, BusObject> objects = new LinkedHashMap<>();
    final Map<String, Path> paths = new LinkedHashMap<>();
    final Map<String, List<Map<String, String>>> tables = new HashMap<>();
    private final Map<String, Context> m_locks = new HashMap<>();

    private Store()
    {
    }

    public static Store get()
    {
        return INSTANCE;
    }

    /** The object of this physical id; an unknown one fails as the kernel does. */
    public BusObject object(String id) throws MatrixException
    {
        BusObject obj = objects.get(id);
        if (obj == null) throw new MatrixException("Business Object '" + id + "' does not exist");
        return obj;
    }

    /** The path of this id; an unknown one fails as the kernel does. */
    Path path(String id) throws MatrixException
    {
        Path path = paths.get(id);
        if (path == null) throw new MatrixException("Path '" + id + "' does not exist");
        return path;
    }

    /**
     * The values of one select key on an object. "paths[TYPE].path.KEY" reads KEY on each path of
     * that type the object owns, in the order they were added.
     */
    List<String> select(BusObject obj, String key) throws MatrixException
    {
        Matcher m = PATHS_SELECT.matcher(key);
        if (!m.matches()) return obj.select(key);
        List<String> values = new ArrayList<>();
        for (Path path : paths.values())
        {
            if (path.owner.equals(obj.physicalid) && path.type.equals(m.group(1))) values.addAll(path.select(m.group(2)));
        }
        return values;
    }

    /** Deletes the object and the paths it owns. */
    public void delete(String id) throws MatrixException
    {
        object(id);
        objects.remove(id);
        paths.values().removeIf(path -> path.owner.equals(id));
    }

    /** Locks the object for this context until its transaction ends. */
    void lock(String id, Context context) throws MatrixException
    {
        object(id);
        Context holder = m_locks.get(id);
        if (holder != null && holder != context)
            throw new MatrixException("Business Object '" + id + "' is locked by user " + holder.getUser());
        m_locks.put(id, context);
    }

    void unlockAll(Context context)
    {
        m_locks.values().removeIf(holder -> holder == context);
    }

    /** A new 32-digit upper-case hexadecimal id. */
    public static String newId()
    {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 4; i++) sb.append(String.format("%08X", RANDOM.nextInt()));
        return sb.toString();
    }

    /** Now, as the kernel writes dates (no comma, so a dump line keeps its fields). */
    public static String now()
    {
        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a z", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    /**
     * Reads "attribute[X]" from the map. X is the full name, or a short name that the stored
     * name ends with after a dot (V_Name reads PLMEntity.V_Name). An absent attribute reads "".
     */
    static String attribute(Map<String, String> attributes, String key)
    {
        String name = key.substring("attribute[".length(), key.length() - 1);
        if (attributes.containsKey(name)) return attributes.get(name);
        for (Map.Entry<String, String> attr : attributes.entrySet())
        {
            if (attr.getKey().endsWith("." + name)) return attr.getValue();
        }
        return "";
    }

    private static Store load(String resource)
    {
        Store store = new Store();
        try (InputStream in = Store.class.getResourceAsStream(resource); JsonReader reader = Json.createReader(in))
        {
            JsonObject data = reader.readObject();
            JsonObject tables = data.getJsonObject("tables");
            for (String table : tables.keySet())
            {
                List<Map<String, String>> rows = new ArrayList<>();
                for (JsonValue row : tables.getJsonArray(table)) rows.add(strings(row.asJsonObject()));
                store.tables.put(table, rows);
            }
            for (JsonValue value : data.getJsonArray("objects"))
            {
                JsonObject o = value.asJsonObject();
                BusObject obj = new BusObject();
                obj.physicalid = o.getString("physicalid");
                obj.type = o.getString("type");
                obj.name = o.getString("name");
                obj.revision = o.getString("revision", "A");
                obj.owner = o.getString("owner");
                obj.originated = o.getString("originated", now());
                obj.modified = o.getString("modified", obj.originated);
                obj.majorid = newId();
                obj.logicalid = newId();
                obj.attributes.putAll(strings(o.getJsonObject("attributes")));
                if (o.containsKey("files")) obj.files.putAll(strings(o.getJsonObject("files")));
                store.objects.put(obj.physicalid, obj);
            }
            for (JsonValue value : data.getJsonArray("paths"))
            {
                JsonObject p = value.asJsonObject();
                Path path = new Path();
                path.id = p.getString("id");
                path.type = p.getString("type");
                path.owner = p.getString("owner");
                path.element.putAll(strings(p.getJsonObject("element")));
                BusObject element = store.object(path.element.get("physicalid"));
                path.element.put("type", element.type);
                path.element.put("majorid", element.majorid);
                path.element.put("logicalid", element.logicalid);
                path.element.put("proxystamp", Long.toString(element.updatestamp));
                path.attributes.putAll(strings(p.getJsonObject("attributes")));
                store.paths.put(path.id, path);
            }
        }
        catch (Exception e)
        {
            throw new IllegalStateException("Cannot load the kernel store from " + resource, e);
        }
        return store;
    }

    private static Map<String, String> strings(JsonObject json)
    {
        Map<String, String> map = new LinkedHashMap<>();
        for (String key : json.keySet()) map.put(key, json.getString(key));
        return map;
    }
}
