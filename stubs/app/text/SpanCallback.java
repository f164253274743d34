// Stand-in for the click callback a merged library hands to a clickable span (not the real class):
// AgreementSpan only holds it and calls none of its members, so it has none.
package app.text;

public interface SpanCallback {
}
