package de.evmevel.skin.components.extra;

import de.evmevel.skin.components.fieldlevel.PFillIn;
import de.evmevel.skin.components.fieldlevel.PPasswordFillIn;

import javax.swing.JTextField;

/** Factory for creating everlargeable fill ins.
 */
public class FillInFactory
{
    /** Creates an everlargeable fill in (single line).
     * @param pw Password Field if true.
     */
    public static JTextField createFillIn(boolean pw)
    {
        // Both variants are returned as a JTextField so callers need not know which field was
        // made.
        if(pw)
        {return new PPasswordFillIn();}
        else
        {return new PFillIn();}
    }
}
