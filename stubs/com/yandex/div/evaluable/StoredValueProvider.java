// Stand-in for DivKit's StoredValueProvider (not the real library): CallbackDispatcher declares it
// and nothing calls a member of it, so it has none.
package com.yandex.div.evaluable;

public interface StoredValueProvider {
}
