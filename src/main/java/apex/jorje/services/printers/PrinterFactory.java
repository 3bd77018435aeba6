package apex.jorje.services.printers;

import apex.jorje.data.Loc;

/**
 * The printers of the data tree. Each printer is stateless; what it finds goes into the
 * {@link PrintContext}.
 */
public final class PrinterFactory {
    private static final Printer<Loc> LOC = new Printer<Loc>() {
        @Override
        public String print(Loc loc, PrintContext ctx) {
            if (loc instanceof Loc.RealLoc) {
                Loc.RealLoc real = (Loc.RealLoc) loc;
                return "line " + real.line + ", column " + real.column;
            }
            return "no location";
        }
    };

    PrinterFactory() {
    }

    /**
     * Prints a real location as "line L, column C"; a synthetic or null one as "no location".
     */
    public Printer<Loc> loc() {
        return LOC;
    }
}
