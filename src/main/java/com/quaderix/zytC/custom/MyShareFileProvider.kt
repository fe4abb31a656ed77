/*
 * A second empty FileProvider subclass, separate from MyFileProvider, with all behavior from
 * androidx.
 */
package com.quaderix.zytC.custom

import androidx.core.content.FileProvider

class MyShareFileProvider : FileProvider()
