/*
 * Serializes a Tractor into the XML layout that TractorXmlReader parses. The layout is a "result"
 * root holding brand, model, id and img_url, then "front" and "rear" elements, each carrying the
 * axle fields and a pressure_list of pressure_item entries with velocity and pressure children.
 * saveTractor builds the whole DOM in memory; appendTireSpec and appendPressures fill each axle
 * element; a writeDocument overload then serializes the tree with a Transformer, either to a
 * content-resolver output stream or to a FileOutputStream. Results are reported as booleans: false
 * for null input or for any configuration, transform or I/O failure, and true otherwise.
 */
package com.brasano.agpressurecalculator.xml;

import android.content.Context;

import androidx.documentfile.provider.DocumentFile;

import com.brasano.agpressurecalculator.mytractor.Axle;
import com.brasano.agpressurecalculator.mytractor.PressureRow;
import com.brasano.agpressurecalculator.mytractor.Tractor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class TractorXmlWriter {
    /**
     * Writes through the stream the content resolver opens for the document's URI. No output
     * properties are set, so the transformer's defaults for encoding and XML declaration apply.
     * True is returned only after the transform has finished and the stream has closed without an
     * exception.
     */
    private static boolean writeDocument(Context context, DocumentFile docFile, Node root) {
        if (docFile != null && root != null) {
            try {
                TransformerFactory transformerFactory = TransformerFactory.newInstance();
                Transformer transformer = transformerFactory.newTransformer();
                try (OutputStream outputStream = context.getContentResolver().openOutputStream(docFile.getUri())) {
                    StreamResult writeStream = new StreamResult(outputStream);
                    DOMSource rootSource = new DOMSource(root);
                    transformer.transform(rootSource, writeStream);
                }
                return true;
            } catch (TransformerConfigurationException e) {
                e.printStackTrace();
                return false;
            } catch (TransformerFactoryConfigurationError e) {
                e.printStackTrace();
                return false;
            } catch (TransformerException e) {
                e.printStackTrace();
                return false;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }

        return false;
    }

    /**
     * Returns false without touching the target when the tractor or the document is null.
     * Otherwise the outcome of writeDocument is passed straight back.
     */
    public static boolean saveTractor(Context context, Tractor tractor, DocumentFile docFile) {
        if (tractor == null || docFile == null){
            return false;
        }

        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
        Document doc;
        DocumentBuilder dBuilder;

        try {
            dBuilder = dbFactory.newDocumentBuilder();
            doc = dBuilder.newDocument();

            // The root is named "result" so that readTractor's tag search finds exactly this one
            // element when the file is read back.
            Element rootElement = doc.createElement("result");
            doc.appendChild(rootElement);

            Element brand = doc.createElement("brand");
            // Field values become text nodes, and the transformer escapes characters such as < and
            // & when it writes them out.
            brand.appendChild(doc.createTextNode(tractor.brand));
            rootElement.appendChild(brand);

            Element model = doc.createElement("model");
            model.appendChild(doc.createTextNode(tractor.model));
            rootElement.appendChild(model);

            Element id = doc.createElement("id");
            id.appendChild(doc.createTextNode(tractor.id));
            rootElement.appendChild(id);

            Element imgUrl = doc.createElement("img_url");
            imgUrl.appendChild(doc.createTextNode(tractor.imagePath));
            rootElement.appendChild(imgUrl);

            Element front = doc.createElement("front");
            rootElement.appendChild(front);

            // The boolean from appendTireSpec is ignored: with a null axle the "front" element
            // stays empty and the save still goes ahead.
            appendTireSpec(doc, front, tractor.frontAxle);

            Element rear = doc.createElement("rear");
            rootElement.appendChild(rear);

            appendTireSpec(doc, rear, tractor.rearAxle);

            // The Document itself, not rootElement, is passed as the root, so the whole tree is
            // serialized.
            return writeDocument(context, docFile, doc);

        } catch (ParserConfigurationException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * File counterpart of saveTractor; it builds an identical tree and differs only in the
     * writeDocument overload it calls.
     */
    public static boolean saveTractor(Tractor tractor, File file) {
        if (tractor == null || file == null){
            return false;
        }

        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
        Document doc;
        DocumentBuilder dBuilder;

        try {
            dBuilder = dbFactory.newDocumentBuilder();
            doc = dBuilder.newDocument();

            Element rootElement = doc.createElement("result");
            doc.appendChild(rootElement);

            Element brand = doc.createElement("brand");
            brand.appendChild(doc.createTextNode(tractor.brand));
            rootElement.appendChild(brand);

            Element model = doc.createElement("model");
            model.appendChild(doc.createTextNode(tractor.model));
            rootElement.appendChild(model);

            Element id = doc.createElement("id");
            id.appendChild(doc.createTextNode(tractor.id));
            rootElement.appendChild(id);

            Element imgUrl = doc.createElement("img_url");
            imgUrl.appendChild(doc.createTextNode(tractor.imagePath));
            rootElement.appendChild(imgUrl);

            Element front = doc.createElement("front");
            rootElement.appendChild(front);

            appendTireSpec(doc, front, tractor.frontAxle);

            Element rear = doc.createElement("rear");
            rootElement.appendChild(rear);

            appendTireSpec(doc, rear, tractor.rearAxle);

            return writeDocument(file, doc);

        } catch (ParserConfigurationException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * FileOutputStream creates the file or truncates an existing one. A path that cannot be opened
     * raises FileNotFoundException, an IOException, which is reported as false.
     */
    private static boolean writeDocument(File file, Node root) {
        if (file != null && root != null) {
            try {
                TransformerFactory transformerFactory = TransformerFactory.newInstance();
                Transformer transformer = transformerFactory.newTransformer();
                try (FileOutputStream outputStream = new FileOutputStream(file)) {
                    StreamResult writeStream = new StreamResult(outputStream);
                    DOMSource rootSource = new DOMSource(root);
                    transformer.transform(rootSource, writeStream);
                }
                return true;
            } catch (TransformerConfigurationException e) {
                e.printStackTrace();
                return false;
            } catch (TransformerFactoryConfigurationError e) {
                e.printStackTrace();
                return false;
            } catch (TransformerException e) {
                e.printStackTrace();
                return false;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }

        return false;
    }

    /**
     * Maps load to axle_load, implWeight to tool_load, tireModel to tire, tireLoad to
     * load_per_tire and note to tire_note, the same tags readTireSpec looks up.
     */
    private static boolean appendTireSpec(Document doc, Element parent, Axle spec) {
        if (doc == null || parent == null || spec == null) {
            return false;
        }

        Element axleLoad = doc.createElement("axle_load");
        axleLoad.appendChild(doc.createTextNode(spec.load));
        parent.appendChild(axleLoad);

        Element toolLoad = doc.createElement("tool_load");
        toolLoad.appendChild(doc.createTextNode(spec.implWeight));
        parent.appendChild(toolLoad);

        Element tireFitting = doc.createElement("tire_fitting");
        tireFitting.appendChild(doc.createTextNode(spec.tireFitting));
        parent.appendChild(tireFitting);

        Element tire = doc.createElement("tire");
        tire.appendChild(doc.createTextNode(spec.tireModel));
        parent.appendChild(tire);

        Element loadPerTire = doc.createElement("load_per_tire");
        loadPerTire.appendChild(doc.createTextNode(spec.tireLoad));
        parent.appendChild(loadPerTire);

        Element tireNote = doc.createElement("tire_note");
        tireNote.appendChild(doc.createTextNode(spec.note));
        parent.appendChild(tireNote);

        // pressure_list is always appended, even when there are no rows, and appendPressures then
        // fills it.
        Element pressureList = doc.createElement("pressure_list");
        parent.appendChild(pressureList);

        return appendPressures(doc, pressureList, spec.rows);
    }

    /**
     * Writes one pressure_item per row in list order. For example, a two-row list gives two
     * pressure_item children, which readPressures reads back as two rows in the same order. An
     * empty list leaves an empty pressure_list and still returns true; a null list returns false
     * and writes nothing into it.
     */
    private static boolean appendPressures(Document doc, Element parent, List<PressureRow> rows) {
        if (doc == null || parent == null || rows == null) {
            return false;
        }


        for (PressureRow item : rows) {
            Element p = doc.createElement("pressure_item");
            parent.appendChild(p);

            Element velocity = doc.createElement("velocity");
            velocity.appendChild(doc.createTextNode(item.velocity));
            p.appendChild(velocity);

            Element pressure = doc.createElement("pressure");
            pressure.appendChild(doc.createTextNode(item.pressure));
            p.appendChild(pressure);
        }

        return true;
    }
}
