package solrstub;

import org.apache.solr.client.solrj.embedded.JettyConfig;
import org.apache.solr.client.solrj.embedded.JettySolrRunner;

/**
 * Stand-in for the CMS's Solr server: runs Solr 8 from Maven Central with the core in the given Solr home,
 * at http://127.0.0.1:port/solr (arguments: solr home, port).
 */
public class SolrStub {

	public static void main(String[] args) throws Exception {
		JettyConfig config = JettyConfig.builder().setHost("127.0.0.1").setPort(Integer.parseInt(args[1])).setContext("/solr").build();
		new JettySolrRunner(args[0], config).start();
	}
}
