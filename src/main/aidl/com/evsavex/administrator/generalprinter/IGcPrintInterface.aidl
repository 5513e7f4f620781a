package com.evsavex.administrator.generalprinter;

import com.evsavex.administrator.generalprinter.ICallback;

interface IGcPrintInterface {
    int registerListener(ICallback callback);
}
