// Stand-in for a Compose composer handle (not the real library); only passed through.
package composition;

public class ComposeScope {
}
