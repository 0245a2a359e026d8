/*
 * Parses tractor XML into a Tractor object, or pulls out only the img_url text, reading either a
 * storage-access document through the content resolver or a plain File. Each readTractor variant
 * builds a DOM and copies brand, model, id and img_url from every "result" element. It then hands
 * the "front" and "rear" elements to readTireSpec, which fills an Axle and passes its
 * "pressure_list" on to readPressures. All lookups go through getChildText, which searches every
 * descendant rather than only direct children, so the first match in document order wins. Any
 * parse or I/O failure is printed and turned into a null return.
 */
package com.brasano.agpressurecalculator.xml;

import android.content.Context;

import androidx.documentfile.provider.DocumentFile;

import com.brasano.agpressurecalculator.mytractor.Axle;
import com.brasano.agpressurecalculator.mytractor.PressureRow;
import com.brasano.agpressurecalculator.mytractor.Tractor;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public final class TractorXmlReader {
    /**
     * The stream is opened from the document's URI and closed as soon as parsing ends, before any
     * tree walking. With no "result" element the Tractor is returned just as constructed.
     */
    public static Tractor readTractor(Context context, DocumentFile docFile) {
        Tractor tractor = new Tractor();

        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
        // Entity references are kept as reference nodes in the tree instead of being replaced by
        // their content.
        dbFactory.setExpandEntityReferences(false);
        Document doc;
        DocumentBuilder dBuilder;

        try {
            dBuilder = dbFactory.newDocumentBuilder();
            try (InputStream stream = context.getContentResolver().openInputStream(docFile.getUri())) {
                doc = dBuilder.parse(stream);
            }

            // Merges adjacent text nodes and drops empty ones across the whole tree.
            doc.getDocumentElement().normalize();

            NodeList result = doc.getElementsByTagName("result");
            System.out.println("There are " + result.getLength() + " elements");
            System.out.println("Node List: " + result.toString());

            // With several "result" elements, each pass overwrites the scalar fields, so the last
            // one's values remain, while pressure rows from every pass are appended to the same
            // axle lists.
            for (int i = 0; i < result.getLength(); i++) {
                Element temp = (Element) result.item(i);

                tractor.brand = getChildText(temp, "brand", "");
                tractor.model = getChildText(temp, "model", "");
                tractor.id = getChildText(temp, "id", "");
                tractor.imagePath = getChildText(temp, "img_url", "");

                // item(0) is null when there is no "front" descendant, and readTireSpec then
                // leaves the axle untouched.
                readTireSpec((Element) temp.getElementsByTagName("front").item(0), tractor.frontAxle);
                readTireSpec((Element) temp.getElementsByTagName("rear").item(0), tractor.rearAxle);
            }

        } catch (ParserConfigurationException e) {
            e.printStackTrace();
            return null;

        } catch (SAXException e) {
            e.printStackTrace();
            return null;

        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        return tractor;
    }


    /**
     * Same steps as the content-resolver variant, but parse(File) opens and closes the file
     * itself.
     */
    public static Tractor readTractor(File file) {
        Tractor tractor = new Tractor();

        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
        dbFactory.setExpandEntityReferences(false);
        Document doc;
        DocumentBuilder dBuilder;

        try {
            dBuilder = dbFactory.newDocumentBuilder();
            doc = dBuilder.parse(file);

            doc.getDocumentElement().normalize();

            NodeList result = doc.getElementsByTagName("result");
            System.out.println("There are " + result.getLength() + " elements");
            System.out.println("Node List: " + result.toString());

            for (int i = 0; i < result.getLength(); i++) {
                Element temp = (Element) result.item(i);

                tractor.brand = getChildText(temp, "brand", "");
                tractor.model = getChildText(temp, "model", "");
                tractor.id = getChildText(temp, "id", "");
                tractor.imagePath = getChildText(temp, "img_url", "");

                readTireSpec((Element) temp.getElementsByTagName("front").item(0), tractor.frontAxle);
                readTireSpec((Element) temp.getElementsByTagName("rear").item(0), tractor.rearAxle);
            }

        } catch (ParserConfigurationException e) {
            e.printStackTrace();
            return null;

        } catch (SAXException e) {
            e.printStackTrace();
            return null;

        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        return tractor;
    }

    // Text of the first descendant with the given tag, or the default when there is none.
    private static String getChildText(Element element, String tagName, String defaultValue) {
        // An element with no text yields "", not the default: for example, <brand/> gives "" while
        // a missing brand element gives defaultValue. getTextContent also joins the text of any
        // nested elements.
        String result = defaultValue;
        if (element != null) {
            NodeList nodes = element.getElementsByTagName(tagName);
            if (nodes != null && nodes.getLength() > 0) {
                result = nodes.item(0).getTextContent();
            }
        }
        return result;
    }

    /**
     * Skips everything when either argument is null, so a missing axle element keeps the Axle's
     * existing values. The lookup for "tire" matches only that exact tag name, never
     * "tire_fitting".
     */
    private static void readTireSpec(Element element, Axle spec) {
        if (element != null && spec != null) {
            spec.load = getChildText(element, "axle_load", "");
            spec.implWeight = getChildText(element, "tool_load", "");
            spec.tireFitting = getChildText(element, "tire_fitting", "");
            spec.tireModel = getChildText(element, "tire", "");
            spec.tireLoad = getChildText(element, "load_per_tire", "");
            spec.note = getChildText(element, "tire_note", "");

            // Rows are added to the existing list without clearing it first.
            readPressures((Element) element.getElementsByTagName("pressure_list").item(0), spec.rows);
        }
    }

    /**
     * Each "pressure_item" descendant becomes one PressureRow, appended in document order; a
     * missing velocity or pressure child leaves that field as "".
     */
    private static void readPressures(Element element, List<PressureRow> rows) {
        if (element != null && rows != null) {
            NodeList pressures = element.getElementsByTagName("pressure_item");
            Element pItem;
            PressureRow pRow;
            for (int j = 0; j < pressures.getLength(); j++) {
                pItem = (Element)pressures.item(j);
                pRow = new PressureRow();
                if (pItem != null) {
                    pRow.velocity = getChildText(pItem, "velocity", "");
                    pRow.pressure = getChildText(pItem, "pressure", "");
                    rows.add(pRow);
                }
            }
        }
    }

    /* Reads only the image URL from a tractor XML file. */
    public static String getImageUrl(Context context, DocumentFile docFile) {
        // A null document returns null before any stream is opened.
        if (docFile == null) {
            return null;
        }

        String url;

        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
        dbFactory.setExpandEntityReferences(false);
        Document doc;
        DocumentBuilder dBuilder;

        try {
            dBuilder = dbFactory.newDocumentBuilder();
            try (InputStream stream = context.getContentResolver().openInputStream(docFile.getUri())) {
                doc = dBuilder.parse(stream);
            }
            doc.getDocumentElement().normalize();
            // Searches from the document root, so an img_url anywhere in the file is found. When
            // it is absent the result is null, unlike the "" that readTractor stores.
            url = getChildText(doc.getDocumentElement(), "img_url", null);

        } catch (ParserConfigurationException e) {
            e.printStackTrace();
            url = null;

        } catch (SAXException e) {
            e.printStackTrace();
            url = null;

        } catch (IOException e) {
            e.printStackTrace();
            url = null;
        }

        return url;
    }

    /**
     * File counterpart of the method above, with the same null handling and the same root-wide
     * img_url search.
     */
    public static String getImageUrl(File file) {
        if (file == null) {
            return null;
        }

        String url;

        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
        dbFactory.setExpandEntityReferences(false);
        Document doc;
        DocumentBuilder dBuilder;

        try {
            dBuilder = dbFactory.newDocumentBuilder();
            doc = dBuilder.parse(file);
            doc.getDocumentElement().normalize();
            url = getChildText(doc.getDocumentElement(), "img_url", null);

        } catch (ParserConfigurationException e) {
            e.printStackTrace();
            url = null;

        } catch (SAXException e) {
            e.printStackTrace();
            url = null;

        } catch (IOException e) {
            e.printStackTrace();
            url = null;
        }

        return url;
    }
}
