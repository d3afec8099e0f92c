package ir.teldaren.obd.utils.Calculator;

import java.math.BigDecimal;

// Interface Class operand
interface Operand
{
   /**
    * Returns this operand's value as a BigDecimal.
    */
   BigDecimal eval ();
}
