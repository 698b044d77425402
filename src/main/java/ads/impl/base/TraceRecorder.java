/*
 * Creates trace and span objects that only hold a category, label or name; every end and endWith
 * method does nothing.
 */
package ads.impl.base;

public class TraceRecorder {
    /**
     * Inner classes, so each Trace and Span needs an enclosing TraceRecorder instance.
     */
    public class Trace {
        final String category;
        final String label;
        Trace(String category, String label) {
            this.category = category;
            this.label = label;
        }
        public Span newSpan(String label) {
            return new Span(this, label);
        }
        public void end() {
        }
        public void endWith(String label) {
        }
    }

    public class Span {
        final Trace trace;
        final String name;
        Span(Trace trace, String name) {
            this.trace = trace;
            this.name = name;
        }
        public void end() {
        }
        public void endWith(String label) {
        }
    }

    public Trace newTrace(String label) {
        // Every trace gets the category "default".
        return new Trace("default", label);
    }
}
