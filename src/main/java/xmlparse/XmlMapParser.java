/*
 * Turns a SharedPreferences-style XML stream into a map of typed values, walking the pull-parser
 * events once from start to end. Scalar tags become map entries keyed by their name attribute,
 * while a set tag opens a HashSet that collects the following string tags until its end tag.
 * Unknown tags and values that fail to parse surface as XmlPullParserException.
 */
package xmlparse;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlMapParser {

    /**
     * Reads a map in the XML form SharedPreferences writes: string, int, long, float, boolean,
     * null and set (of string) entries, each under its name attribute.
     */
    public final static HashMap<String, ?> parse(InputStream inputStream) throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(inputStream, null);
        HashMap<String, Object> map = new HashMap<>();
        // Non-null only between a set start tag and its end tag; while it is set, string elements
        // go into it instead of into the map.
        Set<String> set = null;
        for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            // The set is closed before the START_TAG filter below, because that filter skips every
            // end tag.
            if (event == XmlPullParser.END_TAG && "set".equals(parser.getName())) {
                set = null;
            }
            if (event != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getAttributeValue(null, "name");
            String value = parser.getAttributeValue(null, "value");
            try {
                switch (parser.getName()) {
                    case "map":
                        break;
                    case "string":
                        if (set != null) {
                            // nextText consumes both the text and the string's end tag, so no
                            // END_TAG for string reaches the loop.
                            set.add(parser.nextText());
                        } else {
                            // A repeated name overwrites the earlier entry, since HashMap keeps
                            // one value per key.
                            map.put(name, parser.nextText());
                        }
                        break;
                    case "int":
                        // For example, <int name="count" value="3"/> stores Integer 3 under count;
                        // a missing or non-numeric value throws NumberFormatException, which is
                        // wrapped below.
                        map.put(name, Integer.parseInt(value));
                        break;
                    case "long":
                        map.put(name, Long.parseLong(value));
                        break;
                    case "float":
                        map.put(name, Float.parseFloat(value));
                        break;
                    case "boolean":
                        // parseBoolean never throws: a missing value, or anything other than
                        // "true" in any letter case, stores false.
                        map.put(name, Boolean.parseBoolean(value));
                        break;
                    case "null":
                        map.put(name, null);
                        break;
                    case "set":
                        set = new HashSet<>();
                        // The empty set goes into the map at once and is filled in place by the
                        // string tags that follow.
                        map.put(name, set);
                        break;
                    default:
                        throw new XmlPullParserException("Unknown tag <" + parser.getName() + ">", parser, null);
                }
            } catch (NumberFormatException | NullPointerException e) {
                // Float.parseFloat throws NullPointerException when the value attribute is
                // missing, which is why the catch takes that type too; both become an
                // XmlPullParserException naming the tag and key.
                throw new XmlPullParserException("Bad value in <" + parser.getName() + " name=" + name + ">", parser, e);
            }
        }
        return map;
    }
}
