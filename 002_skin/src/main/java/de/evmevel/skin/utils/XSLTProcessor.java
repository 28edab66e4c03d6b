package de.evmevel.skin.utils;

import java.io.File;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

/**
 * process xslt transformations on files
 * 
 */
public class XSLTProcessor {

    /**
     * transforms a data-source-file with the given stylesheet and writes the result to the output file
     * @param input - i.e. temp.xml with the data
     * @param styleSheet - i.e. ddi2html.xsl with the style definition
     * @param output - i.e. temp.htm as result can be opend as a html file
     * @return true if the transformation succeeded
     */
    public static boolean process(File input, File styleSheet, File output) {
        try {
            // A new factory and transformer are built per call; nothing is cached between calls.
            TransformerFactory tFactory = TransformerFactory.newInstance();
            // Create a transformer for the stylesheet
            Transformer transformer = tFactory.newTransformer(new StreamSource(styleSheet));
            // Create a source for the input file
            StreamSource source = new StreamSource(input);
            // Create a stream to where to result will be done
            StreamResult result = new StreamResult(output);
            // Run the transformation
            transformer.transform(source, result);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
