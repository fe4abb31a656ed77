package com.quaderix.zytC.base
