package tw.com.zalvoza.skh;

import android.util.Xml;

import java.io.InputStream;

import javax.xml.parsers.SAXParserFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * The host's android.util.Xml.parse: a phone parses with its native Expat, which Robolectric lacks,
 * so the JDK's SAX parser does the same work here.
 */
@Implements(Xml.class)
public class ShadowXml {
	@Implementation
	public static void parse(InputStream in, Xml.Encoding encoding, ContentHandler handler) throws Exception {
		InputSource source = new InputSource(in);
		// Xml.Encoding names such as UTF_8 and ISO_8859_1 become UTF-8 and ISO-8859-1, the names
		// the SAX parser accepts.
		source.setEncoding(encoding.name().replace('_', '-'));
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// Without namespace awareness, a SAX parser may hand the handler an empty local name and
		// URI.
		factory.setNamespaceAware(true);
		XMLReader reader = factory.newSAXParser().getXMLReader();
		reader.setContentHandler(handler);
		reader.parse(source);
	}

}
