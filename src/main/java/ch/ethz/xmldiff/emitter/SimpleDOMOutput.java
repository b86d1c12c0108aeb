/*
 * Writes the edit script's document as pretty-printed XML, starting at its first top-level node
 * and walking that node's following siblings.
 */
package ch.ethz.xmldiff.emitter;

import ch.ethz.xmldiff.algorithms.EditScript;

import java.io.IOException;

public class SimpleDOMOutput implements Emitter {
    private XMLBuilder xml;

    /** 
     * Constructor for the output method for the simple add/change/delete
     */
    public SimpleDOMOutput() {  
    }
    
    public StringBuffer emit(EditScript es) throws IOException {
    	// A new builder on each call keeps text from earlier emits out of the result.
    	this.xml=new XMLBuilder(true);
    	xml.appendNodes(es.getDocument().getFirstChild());
        return new StringBuffer(xml.toString());
    }
}
