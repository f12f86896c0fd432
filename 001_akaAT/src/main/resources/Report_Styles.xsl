<?xml version="1.0" encoding="UTF-8"?>
<!-- Turns the XML run report (reports/data/*.xml) into the HTML report page. XSLT 1.0. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
    <xsl:output method="html" encoding="UTF-8" indent="yes"/>

    <xsl:template match="/TestResult">
        <html>
            <head>
                <meta charset="UTF-8"/>
                <title>Test execution report</title>
                <style>
                    body { font-family: sans-serif; font-size: 14px; }
                    table { border-collapse: collapse; margin-bottom: 16px; }
                    th, td { border: 1px solid #999; padding: 3px 8px; text-align: left; vertical-align: top; }
                    th { background: #1f3864; color: #fff; }
                    .scenario td { background: #b4c6e7; font-weight: bold; }
                    .keyword td { background: #fff2cc; font-weight: bold; }
                    .Passed { color: #008000; } .Failed { color: #c00000; } .Warning { color: #e69500; }
                </style>
            </head>
            <body>
                <h2>Test execution report</h2>
                <table class="summary">
                    <tr><th>Start time</th><td><xsl:value-of select="Summary/StartTime"/></td></tr>
                    <tr><th>End time</th><td><xsl:value-of select="Summary/EndTime"/></td></tr>
                    <tr><th>Duration</th><td><xsl:value-of select="Summary/Duration"/></td></tr>
                    <tr><th>Total tests</th><td id="total"><xsl:value-of select="count(TestScenario)"/></td></tr>
                    <tr><th>Passed</th><td id="passed" class="Passed"><xsl:value-of select="count(TestScenario[@Result='Passed'])"/></td></tr>
                    <tr><th>Failed</th><td id="failed" class="Failed"><xsl:value-of select="count(TestScenario[@Result='Failed'])"/></td></tr>
                </table>
                <table class="tests">
                    <tr><th>Test case</th><th>Result</th><th>Steps</th><th>Snapshots</th><th>Duration</th></tr>
                    <xsl:for-each select="TestScenario">
                        <tr>
                            <td><a href="#test{position()}"><xsl:value-of select="@Title"/></a></td>
                            <td class="{@Result}"><xsl:value-of select="@Result"/></td>
                            <td><xsl:value-of select="@NStep"/></td>
                            <td><a href="{@FolderHyperlink}"><xsl:value-of select="@FolderData"/></a></td>
                            <td><xsl:value-of select="Duration/@value"/></td>
                        </tr>
                    </xsl:for-each>
                </table>
                <table class="details">
                    <tr><th>Description</th><th>Result</th><th>Snapshot</th><th>Error message</th><th>Duration</th></tr>
                    <xsl:for-each select="TestScenario">
                        <tr class="scenario" id="test{position()}">
                            <td><xsl:value-of select="@Title"/></td>
                            <td class="{@Result}"><xsl:value-of select="@Result"/></td>
                            <td></td><td></td>
                            <td><xsl:value-of select="Duration/@value"/></td>
                        </tr>
                        <xsl:for-each select="Keyword">
                            <tr class="keyword"><td colspan="5"><xsl:value-of select="@Description"/></td></tr>
                            <xsl:for-each select="Step">
                                <tr class="step">
                                    <td><xsl:value-of select="@Description"/></td>
                                    <td class="{normalize-space(.)}"><xsl:value-of select="normalize-space(.)"/></td>
                                    <td>
                                        <xsl:if test="@SnapShotName">
                                            <a href="{@SnapShotHyperlink}"><xsl:value-of select="@SnapShotName"/></a>
                                        </xsl:if>
                                    </td>
                                    <td><xsl:value-of select="@ErrMsg"/></td>
                                    <td><xsl:value-of select="@duration"/></td>
                                </tr>
                            </xsl:for-each>
                        </xsl:for-each>
                    </xsl:for-each>
                </table>
            </body>
        </html>
    </xsl:template>
</xsl:stylesheet>
