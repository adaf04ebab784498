package xmlparse;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParserException;

public class XmlMapParser {

    public final static HashMap<String, ?> parse(InputStream inputStream) throws XmlPullParserException, IOException {
        return null;
    }
}
