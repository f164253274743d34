// Stand-in for a settings holder of a merged UI library (not the real library): ModelHolder only
// keeps one and calls none of its members, so it has none.
package settings;

public class SettingsHolder {
}
