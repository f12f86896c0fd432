/*
 * Lists named cell styles, six for summary cells and seven for detail cells, with no behavior of
 * its own.
 */
package com.fpt.ivs.akaAT.dal;

public enum ExcelCellStyle {
    Summary_Normal,
    Summary_Passed,
    Summary_Failed,
    Summary_Warning,
    Summary_DateTime,
    Summary_Duration,

    Detail_TestCase,
    Detail_Keyword,
    Detail_Normal,
    Detail_Passed,
    Detail_Failed,
    Detail_Warning,
    Detail_Duration
}
