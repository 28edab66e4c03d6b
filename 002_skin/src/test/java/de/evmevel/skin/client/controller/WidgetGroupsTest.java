package de.evmevel.skin.client.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/**
 * Each widget group's command file builds its widgets through the client; a query reads them
 * back through the protocol (runs under Xvfb).
 */
class WidgetGroupsTest {

    @ParameterizedTest
    @CsvSource(delimiter = '|', value = {
        "fields.cmd     | !,RS       | !,RS,VALUE=0;                                | !,TB,CHECKED=true;",
        "lists.cmd      | !,SL       | !,SL,VALUE=green,LIST-ITEMS=red\\,green\\,blue; | !,CB,VALUE=2;",
        "browse.cmd     | !,BR       | !,BR,NUM-ROWS=2,SELECTED-ROWS=r2;            | !,N2,VALUE=Cat;",
        "containers.cmd | !,SP,LEFT  | !,SP,LEFT-COMPONENT=SA;                      | !,MW,MDI-PARENT=MD;",
        "others.cmd     | #,GR       | #,GR,GET-VALUE-AT=B1;                        | !,PB,VALUE=40;" })
    void groupIsBuiltAndAnswersQueries(String file, String prefix, String answer, String other)
            throws Exception {
        ClientRun client = new ClientRun(file);
        try {
            assertEquals(answer, client.sentMessage(prefix));
            assertEquals(other, client.sentMessage(other.substring(0, other.indexOf(',', 2))));
        } finally {
            client.stop();
        }
    }

    /**
     * fields.cmd then relays the radio set with an unpaired label and sets values no button or mask
     * holds, and disables a new radio set before it has buttons.
     */
    @Test
    void radioSetAndFillInTakeLaterButtonsValueAndFormat() throws Exception {
        ClientRun client = new ClientRun("fields.cmd");
        try {
            assertEquals("!,RS,VALUE=;", client.sentMessage("!,RS,VALUE=;"));
            assertEquals("!,FI,FORMAT=X(3;", client.sentMessage("!,FI,FORMAT"));
            assertEquals("!,RD,VALUE=b;", client.sentMessage("!,RD"));
        } finally {
            client.stop();
        }
    }

    /** lists.cmd then sets two values on a multiple-selection list, which sends no event, and a value no item holds. */
    @Test
    void selectionListSelectsJustTheGivenValues() throws Exception {
        ClientRun client = new ClientRun("lists.cmd");
        try {
            assertEquals("!,SM,VALUE=red\\,blue;", client.sentMessage("!,SM"));
            assertEquals("!,SL,LIST-ITEMS=red\\,green\\,blue,VALUE=\\?;", client.sentMessage("!,SL,LIST-ITEMS"));
            assertNull(client.sentMessage("=,SM"));
        } finally {
            client.stop();
        }
    }

    /** browse.cmd then selects two rows of a multiple-selection custom browse and ends an append that added no row. */
    @Test
    void browsesKeepTheGivenSelection() throws Exception {
        ClientRun client = new ClientRun("browse.cmd");
        try {
            assertEquals("=,CU,SELECTED-ROWS=a\\,b;>,CU,VALUE-CHANGED;", client.sentMessage("=,CU"));
            assertEquals("!,CU,SELECTED-ROWS=a\\,b;", client.sentMessage("!,CU"));
            assertEquals("!,BR,SELECTED-ROWS=r2,NUM-ROWS=2;", client.sentMessage("!,BR,SELECTED-ROWS"));
        } finally {
            client.stop();
        }
    }

    @Test
    void childrenOfInternalWindowAndTaskPaneGroupAreInsideThem() throws Exception {
        ClientRun client = new ClientRun("containers.cmd");
        try {
            assertTrue(SwingUtilities.isDescendingFrom((Component) client.object("IF"), (Component) client.object("IW")));
            assertTrue(SwingUtilities.isDescendingFrom((Component) client.object("TKL"), (Component) client.object("TK1")));
        } finally {
            client.stop();
        }
    }
}
