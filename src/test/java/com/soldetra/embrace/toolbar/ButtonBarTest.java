/*
 * Checks ButtonBar.parse: each button falls back on its own when its fields don't parse, and a
 * missing buttons list is an error.
 */
package com.soldetra.embrace.toolbar;

import com.soldetra.embrace.AppTest;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.*;

public class ButtonBarTest extends AppTest {
    @Test
    public void buttonsFallBackOneByOneAndTheListIsRequired() throws Exception {
        // Command names match regardless of case, since SEARCH parses as Search and callMethod as
        // CallMethod.
        ButtonBar bar = ButtonBar.parse(new JSONObject("{buttons:[{command:'SEARCH',action:'callMethod',payload:'f({0})'},"
                + "{command:'Add',action:'GotoUrl'},{command:'Fly',action:'GotoUrl',payload:'/x'}]}"));
        assertEquals(ButtonCommand.Search, bar.buttons[0].command);
        assertEquals(ButtonAction.CallMethod, bar.buttons[0].action);
        assertEquals("f({0})", bar.buttons[0].payload);
        // A GotoUrl button with no payload is replaced by the shared default button instance.
        assertSame(ToolbarButton.defaultButton, bar.buttons[1]);
        // An unknown command leaves command null but keeps the parsed action.
        assertNull(bar.buttons[2].command);
        assertEquals(ButtonAction.GotoUrl, bar.buttons[2].action);
        try {
            // Without a buttons key the parse throws JSONException instead of returning an empty
            // bar.
            ButtonBar.parse(new JSONObject("{}"));
            fail();
        } catch (JSONException expected) {
        }
    }
}
