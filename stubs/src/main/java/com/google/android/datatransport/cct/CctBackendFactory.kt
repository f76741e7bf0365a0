// Stand-in for Google datatransport's CCT backend factory: builds the backend the registry caches; nothing is sent.
package com.google.android.datatransport.cct

import unnamed.Backend
import unnamed.BackendContext

class CctBackendFactory {
    fun create(context: BackendContext): Backend = Backend(context)
}
