/*
 * Turns an XML file listing into a list of string maps, one per file element, so callers never
 * touch the DOM. For each entry it takes the text of the name, size and time elements and, when
 * present, the fps, time and size attributes of its format element. Any failure drops the whole
 * result and returns null rather than a partial list.
 */
package com.quanotra.mitube.interfaces;

import com.apkfuns.logutils.LogUtils;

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
    private static final String KEY_FILE = "file";
    private static final String KEY_NAME = "name";
    private static final String KEY_TIME = "time";
    private static final String KEY_SIZE = "size";
    private static final String KEY_FORMAT = "format";
    private static final String KEY_FPS = "fps";

    /**
     * Keys in each map are path, size and datetime, plus fps, duration and resolution when
     * present. For example, a file element with name A.MP4, size 100, time T and format fps="30"
     * gives {path=A.MP4, size=100, datetime=T, fps=30}. A listing with no file elements gives an
     * empty list.
     */
    public static ArrayList<HashMap<String, String>> parseXML(String xml) {
        ArrayList<HashMap<String, String>> result = new ArrayList<>();
        String tempXml;
        try {
            // Newlines and tabs are removed everywhere, including inside values, so
            // whitespace-only text between tags never reaches the DOM.
            tempXml = xml.replace("\n", "");
            tempXml = tempXml.replace("\t", "");
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            try {
                // reject DOCTYPE declarations so no external entities get resolved
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException ignored) {
                // feature not supported by this parser
            }
            DocumentBuilder builder = factory.newDocumentBuilder();
            InputSource is;
            is = new InputSource(new StringReader(tempXml));
            Document doc = builder.parse(is);
            Element element = doc.getDocumentElement();
            // getElementsByTagName searches all descendants, so file elements at any depth are
            // collected in document order.
            NodeList items = element.getElementsByTagName(KEY_FILE);
            for (int i = 0; i < items.getLength(); i++) {
                Node item = items.item(i);
                Element e = (Element) item;
                HashMap<String, String> video = new HashMap<>();
                // file name
                NodeList nodename = e.getElementsByTagName(KEY_NAME);
                // Only the first match is used; a missing name, size, time or format element
                // yields null, and the resulting NullPointerException ends the whole parse with
                // null.
                Node name = nodename.item(0);
                video.put("path", name.getTextContent());
                // file size
                NodeList nodesize = e.getElementsByTagName(KEY_SIZE);
                Node size = nodesize.item(0);
                video.put("size", size.getTextContent());
                // file time
                NodeList nodetime = e.getElementsByTagName(KEY_TIME);
                Node time = nodetime.item(0);
                video.put("datetime", time.getTextContent());
                // format attributes: fps, duration, resolution
                Element formatElement = (Element) e.getElementsByTagName(KEY_FORMAT).item(0);
                if (formatElement.hasAttribute(KEY_FPS)) {
                    String fps = formatElement.getAttribute(KEY_FPS);
                    video.put("fps", fps);
                }
                if (formatElement.hasAttribute(KEY_TIME)) {
                    String duration = formatElement.getAttribute(KEY_TIME);
                    video.put("duration", duration);
                }
                if (formatElement.hasAttribute(KEY_SIZE)) {
                    String resolution = formatElement.getAttribute(KEY_SIZE);
                    video.put("resolution", resolution);
                }

                result.add(video);
            }
            return result;
        } catch (Exception e) {
            // A null xml, malformed XML or a rejected DOCTYPE all end up here.
            LogUtils.e("parse xml error : " + e.toString());
            return null;
        }
    }
}
