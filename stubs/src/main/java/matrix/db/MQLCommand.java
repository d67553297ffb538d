// Stand-in for the platform kernel's MQL command: it runs, on the in-memory Store, the MQL forms
// this project sends. The real one ships with the platform.
package matrix.db;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import matrix.util.MatrixException;

public class MQLCommand
{
    private static final Pattern NAMED = Pattern.compile("\\$\\{(\\w+)\\}");
    private static final Pattern NUMBERED = Pattern.compile("\\$(\\d+)");

    private String m_result = "";
    private String m_error = "";

    /**
     * Runs the command with its ${name} values filled from the map, and returns its output with
     * no trailing newline.
     */
    public static String exec(Context context, String command, Map<String, String> args) throws MatrixException
    {
        return exec(context, command, args, "", Map.of());
    }

    /**
     * The same, with the where text, its own ${name} values filled, standing for <bound>.
     */
    public static String exec(Context context, String command, Map<String, String> args, String where, Map<String, String> whereArgs) throws MatrixException
    {
        String bound = fill(NAMED, where, name -> whereArgs.get(name));
        List<String> words = new ArrayList<>();
        for (String word : command.trim().split("\\s+"))
        {
            words.add(word.equals("<bound>") ? bound : fill(NAMED, word, name -> args.get(name)));
        }
        return run(context, words);
    }

    /**
     * Runs the command with its $N values filled from the array (1-based). A failure gives false,
     * with the reason in getError(); the output, ending in a newline, is in getResult().
     */
    public boolean executeCommand(Context context, String command, String[] args) throws MatrixException
    {
        List<String> words = new ArrayList<>();
        for (String word : command.trim().split("\\s+"))
        {
            words.add(fill(NUMBERED, word, n -> args[Integer.parseInt(n) - 1]));
        }
        try
        {
            m_result = run(context, words) + "\n";
            m_error = "";
            return true;
        }
        catch (MatrixException e)
        {
            m_result = "";
            m_error = e.getMessage();
            return false;
        }
    }

    public String getResult()
    {
        return m_result;
    }

    public String getError()
    {
        return m_error;
    }

    /** Fills each placeholder of one word; the word is split before, so values keep their spaces. */
    private static String fill(Pattern placeholder, String word, Function<String, String> values)
    {
        Matcher m = placeholder.matcher(word);
        StringBuilder sb = new StringBuilder();
        while (m.find())
        {
            String value = values.apply(m.group(1));
            m.appendReplacement(sb, Matcher.quoteReplacement(value == null ? m.group() : value));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    private static String run(Context context, List<String> w) throws MatrixException
    {
        Store store = Store.get();
        synchronized (store)
        {
            String verb = w.size() > 2 ? w.get(0) + " " + w.get(1) : String.join(" ", w);
            switch (verb)
            {
                case "query flattablerow": return queryTable(store, w);
                case "print bus": return printBus(store, store.object(w.get(2)), w);
                case "temp query": return queryBus(store, w);
                case "mod bus": return modBus(store.object(w.get(2)), w);
                case "add path": return addPath(store, w);
                case "print path": return new Clauses(w, 3).values(store.path(w.get(2))::select);
                case "mod path": return modPath(store.path(w.get(2)), w);
                case "delete path": store.paths.remove(store.path(w.get(2)).id); return "";
                case "query path": return queryPath(store, w);
                default: throw new MatrixException("Unknown MQL command: " + String.join(" ", w));
            }
        }
    }

    /** query flattablerow TABLE where W select column[C] ...: one line per matching row. */
    private static String queryTable(Store store, List<String> w) throws MatrixException
    {
        List<Map<String, String>> rows = store.tables.get(w.get(2));
        if (rows == null) throw new MatrixException("Flat table '" + w.get(2) + "' does not exist");
        Clauses clauses = new Clauses(w, 3);
        List<String> lines = new ArrayList<>();
        for (Map<String, String> row : rows)
        {
            Selector columns = key -> {
                if (!key.startsWith("column[")) throw new MatrixException("Select key '" + key + "' is not valid for flat tables");
                return List.of(row.getOrDefault(key.substring(7, key.length() - 1), ""));
            };
            if (clauses.match(columns)) lines.add(clauses.values(columns));
        }
        return String.join("\n", lines);
    }

    /** print bus ID select K ... dump [SEP]: the values of the keys, joined by commas or SEP. */
    private static String printBus(Store store, Store.BusObject obj, List<String> w) throws MatrixException
    {
        return new Clauses(w, 3).values(key -> store.select(obj, key));
    }

    /** temp query bus TYPE NAME REV limit N where W select K ... dump [SEP]: type, name, revision, then the values. */
    private static String queryBus(Store store, List<String> w) throws MatrixException
    {
        Clauses clauses = new Clauses(w, 6);
        List<String> lines = new ArrayList<>();
        for (Store.BusObject obj : store.objects.values())
        {
            if (clauses.limit >= 0 && lines.size() >= clauses.limit) break;
            if (wildcard(w.get(3), obj.type) && wildcard(w.get(4), obj.name) && wildcard(w.get(5), obj.revision) && clauses.match(obj::select))
            {
                lines.add(String.join(clauses.separator, obj.type, obj.name, obj.revision, clauses.values(obj::select)));
            }
        }
        return String.join("\n", lines);
    }

    /** mod bus ID ATTRIBUTE VALUE */
    private static String modBus(Store.BusObject obj, List<String> w) throws MatrixException
    {
        if (w.size() != 5) throw new MatrixException("mod bus takes one attribute and its value");
        obj.attributes.put(w.get(3), w.get(4));
        obj.touch();
        return "";
    }

    /**
     * add path TYPE owner bus ID interface I element type T physicalid P logicalid L majorid M
     * proxystamp S, then attribute/value pairs, then select id dump: the new path's id.
     */
    private static String addPath(Store store, List<String> w) throws MatrixException
    {
        if (w.size() < 6 || !w.get(3).equals("owner") || !w.get(4).equals("bus")) throw new MatrixException("add path needs an owner bus");
        Store.Path path = new Store.Path();
        path.id = Store.newId();
        path.type = w.get(2);
        path.owner = store.object(w.get(5)).physicalid;
        int i = 6;
        while (i + 1 < w.size() && !w.get(i).equals("select"))
        {
            if (w.get(i).equals("interface")) i += 2;
            else if (w.get(i).equals("element")) i++;
            else if (List.of("type", "physicalid", "logicalid", "majorid", "proxystamp").contains(w.get(i)) && path.attributes.isEmpty())
            {
                path.element.put(w.get(i), w.get(i + 1));
                i += 2;
            }
            else
            {
                path.attributes.put(w.get(i), w.get(i + 1));
                i += 2;
            }
        }
        store.object(path.element.getOrDefault("physicalid", ""));
        store.paths.put(path.id, path);
        return new Clauses(w, i).values(path::select);
    }

    /** mod path ID ATTRIBUTE VALUE, or mod path ID element 0 FIELD VALUE */
    private static String modPath(Store.Path path, List<String> w) throws MatrixException
    {
        if (w.size() == 5) path.attributes.put(w.get(3), w.get(4));
        else if (w.size() == 7 && w.get(3).equals("element") && w.get(4).equals("0") && path.element.containsKey(w.get(5)))
            path.element.put(w.get(5), w.get(6));
        else throw new MatrixException("Invalid mod path: " + String.join(" ", w));
        return "";
    }

    /** query path type TYPE where W select K ... dump [SEP]: TYPE then the values, one line per path. */
    private static String queryPath(Store store, List<String> w) throws MatrixException
    {
        Clauses clauses = new Clauses(w, 4);
        List<String> lines = new ArrayList<>();
        for (Store.Path path : store.paths.values())
        {
            if (path.type.equals(w.get(3)) && clauses.match(path::select)) lines.add(String.join(clauses.separator, path.type, clauses.values(path::select)));
        }
        return String.join("\n", lines);
    }

    /** Reads the values of one select key on one record. */
    interface Selector
    {
        List<String> select(String key) throws MatrixException;
    }

    /** The limit, where and select parts of a command, read from a given word on. */
    private static final class Clauses
    {
        int limit = -1;
        String where = "";
        final List<String> selects = new ArrayList<>();
        /** What dump puts between fields: a comma, or the word that follows dump. */
        String separator = ",";

        Clauses(List<String> w, int from) throws MatrixException
        {
            int i = from;
            while (i < w.size())
            {
                String word = w.get(i);
                if (word.equals("limit") && i + 1 < w.size()) { limit = Integer.parseInt(w.get(i + 1)); i += 2; }
                else if (word.equals("where") && i + 1 < w.size()) { where = w.get(i + 1); i += 2; }
                else if (word.equals("select"))
                {
                    for (i++; i < w.size() && !w.get(i).equals("dump"); i++) selects.add(w.get(i));
                    i++;
                    if (i < w.size()) separator = w.get(i++);
                }
                else throw new MatrixException("Unexpected word '" + word + "'");
            }
        }

        /** Whether every clause of the where text, joined by &&, holds: == equal, ~= wildcard. */
        boolean match(Selector record) throws MatrixException
        {
            if (where.isBlank()) return true;
            for (String clause : where.split("&&"))
            {
                clause = clause.trim();
                int eq = clause.indexOf("==");
                int like = clause.indexOf("~=");
                int op = eq < 0 ? like : like < 0 ? eq : Math.min(eq, like);
                if (op <= 0) throw new MatrixException("Invalid where clause '" + clause + "'");
                String expected = clause.substring(op + 2).trim();
                boolean found = false;
                for (String value : record.select(clause.substring(0, op).trim()))
                {
                    found |= op == like ? wildcard(expected, value) : value.equals(expected);
                }
                if (!found) return false;
            }
            return true;
        }

        /** All values of all select keys, in order, joined by the separator. */
        String values(Selector record) throws MatrixException
        {
            List<String> values = new ArrayList<>();
            for (String key : selects) values.addAll(record.select(key));
            return String.join(separator, values);
        }
    }

    /** Case-insensitive match where * stands for any text and ? for one character. */
    static boolean wildcard(String pattern, String value)
    {
        StringBuilder regex = new StringBuilder();
        for (char c : pattern.toCharArray())
        {
            regex.append(c == '*' ? ".*" : c == '?' ? "." : Pattern.quote(String.valueOf(c)));
        }
        return Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(value).matches();
    }
}
