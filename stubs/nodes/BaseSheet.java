// Stand-in for the base sheet class of a merged UI library (not the real library): ModelHolder
// only extends it and calls none of its members, so it has none.
package nodes;

public class BaseSheet {
}
