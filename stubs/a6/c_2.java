// Stand-in for the dependency-injection Factory interface the merged RuStore pay library factories
// implement, not the real library: get() builds a new instance.
package a6;

import javax.inject.Provider;

public interface c_2 extends Provider {
}
