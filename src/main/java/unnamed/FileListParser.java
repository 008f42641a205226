/*
 * Parses the camera's XML file listing into one map per file element, keyed path, size and
 * datetime, plus fps, duration and resolution when the format element carries them. Any failure
 * returns null rather than a partial list.
 */
package unnamed;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class FileListParser {
    public static ArrayList<HashMap<String, String>> parseFileList(String input) {
        ArrayList<HashMap<String, String>> fileList = new ArrayList<>();
        try {
            // Newlines and tabs are removed from the whole text before parsing, including any
            // inside element values.
            input = input.replace("\n", "");
            input = input.replace("\t", "");
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Keep external entities in the camera's response from being resolved, where the parser supports it
            try {
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException ignored) {
            }
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document doc = builder.parse(new InputSource(new StringReader(input)));
            Element rootElement = doc.getDocumentElement();
            // The search covers every depth below the root. A document with no file element gives
            // an empty list, not null.
            NodeList files = rootElement.getElementsByTagName("file");
            int count = files.getLength();
            for (int i = 0; i < count; i++) {
                Element fileElement = (Element) files.item(i);
                HashMap<String, String> fileMap = new HashMap<>();
                // Only the first name, size and time child of each file is read. A file missing
                // any of them, or missing format, throws, and the whole result becomes null.
                Node nameNode = fileElement.getElementsByTagName("name").item(0);
                fileMap.put("path", nameNode.getTextContent());
                Node sizeNode = fileElement.getElementsByTagName("size").item(0);
                fileMap.put("size", sizeNode.getTextContent());
                Node dateNode = fileElement.getElementsByTagName("time").item(0);
                fileMap.put("datetime", dateNode.getTextContent());
                Element formatElement = (Element) fileElement.getElementsByTagName("format").item(0);
                if (formatElement.hasAttribute("fps")) {
                    fileMap.put("fps", formatElement.getAttribute("fps"));
                }
                if (formatElement.hasAttribute("time")) {
                    fileMap.put("duration", formatElement.getAttribute("time"));
                }
                if (formatElement.hasAttribute("size")) {
                    fileMap.put("resolution", formatElement.getAttribute("size"));
                }

                fileList.add(fileMap);
            }
            return fileList;
        } catch (Exception e) {

        }
        // Reached on any exception, including a null input or a malformed document.
        return null;
    }
}
