// Stand-in for an ads-library context holder of merged library code (not the real library): only
// the type the ads-holder kind of TimedDiskCache keeps.
package app.ads;

public class AdsContext {
}
