// Stand-in for the report designer's start: starts the BI cube server stand-in, saves a BI and an XMLA connection,
// loads the table data provider that plugin.xml names and shows its pane; OK prints the table data's XML.
package standin;

import com.fr.base.TableData;
import com.fr.data.impl.multidimensional.finebi.FineBiCubeDatabaseConnection;
import com.fr.data.impl.multidimensional.xmla.XMLADatabaseConnection;
import com.fr.design.data.tabledata.tabledatapane.AbstractTableDataPane;
import com.fr.design.dialog.DialogActionAdapter;
import com.fr.design.fun.TableDataDefineProvider;
import com.fr.file.DatasourceManager;
import com.fr.stable.xml.XMLPrintWriter;
import org.w3c.dom.Element;

import javax.swing.JDialog;
import javax.xml.parsers.DocumentBuilderFactory;

public class Launcher {
    public static void main(String[] args) throws Exception {
        BiCubeServer server = new BiCubeServer(0, "admin", "admin");
        DatasourceManager.getProviderInstance().putConnection("BI", new FineBiCubeDatabaseConnection("localhost",
                String.valueOf(server.getPort()), "webroot", "decision", "admin", "admin"));
        DatasourceManager.getProviderInstance().putConnection("OLAP",
                new XMLADatabaseConnection("http://localhost/olap/msmdpump.dll", "SalesDB", "admin", "admin", "SSAS"));
        Element provider = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(Launcher.class.getResourceAsStream("/plugin.xml")).getElementsByTagName("TableDataDefineProvider").item(0);
        TableDataDefineProvider define = (TableDataDefineProvider) Class.forName(provider.getAttribute("class")).newInstance();
        final AbstractTableDataPane pane = define.appearanceForTableData().newInstance();
        pane.populateBean(define.classForInitTableData().newInstance());
        JDialog dialog = pane.showMediumWindow(null, new DialogActionAdapter() {
            public void doOk() {
                TableData data = (TableData) pane.updateBean();
                XMLPrintWriter writer = XMLPrintWriter.create().startTAG("TableData").attr("class", data.getClass().getName());
                data.writeXML(writer);
                System.out.println(writer.end());
            }
        });
        dialog.setTitle(define.nameForTableData());
        dialog.setVisible(true);
        server.stop();
        System.exit(0);
    }
}
