/*
 * Keeps MinimalField entries with case-insensitive lookup by name. Each added field goes into two
 * places: an insertion-ordered list used for iteration and toString, and a map from the
 * lower-cased name to every field with that name. Duplicates are kept, and a lookup returns the
 * earliest one.
 */
package cn.gc.afinal.http.multipart;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@SuppressWarnings({"boxing","static-access"})
public class MinimalFieldHeader implements Iterable<MinimalField> {

    private final List<MinimalField> fields;
    private final Map<String, List<MinimalField>> fieldMap;
    
    public MinimalFieldHeader() {
        super();
        this.fields = new LinkedList<MinimalField>();
        this.fieldMap = new HashMap<String, List<MinimalField>>();
    }
    
    public void addField(final MinimalField field) {
        if (field == null) {
            return;
        }
        // Lower-casing with Locale.US gives "Content-Type" and "content-type" one key on any
        // device locale.
        final String key = field.getName().toLowerCase(Locale.US);
        List<MinimalField> values = fieldMap.get(key);
        if (values == null) {
            values = new LinkedList<MinimalField>();
            fieldMap.put(key, values);
        }
        values.add(field);
        fields.add(field);
    }

    public MinimalField getField(final String name) {
        if (name == null) {
            return null;
        }
        final String key = name.toLowerCase(Locale.US);
        final List<MinimalField> list = fieldMap.get(key);
        if (list != null && !list.isEmpty()) {
            // Only the first field added under a name is returned; later duplicates are reachable
            // only by iterating.
            return list.get(0);
        } else {
            return null;
        }
    }
    
    public Iterator<MinimalField> iterator() {
        // The view is read-only, so callers cannot remove entries from the list while the map
        // keeps them.
        return Collections.unmodifiableList(fields).iterator();
    }
    
    @Override
    public String toString() {
        return fields.toString();
    }
    
}
