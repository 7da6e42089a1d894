/*
 * Keeps a tree of node ids (TNode) together with a map from id to StructureNode, and turns that
 * pair into nested XML, flat preorder lists, or per-level groups for copying. Each static walker
 * goes depth-first through child lists and looks up every TNode id in the nodes map. The static
 * methods read the tree field directly, not through getTree, so a tree must be set before they are
 * called. getNodes and getTree create empty containers on first use.
 */
package com.cyrotia.model;

import com.cyrotia.mtg.model.misc.Language;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NodeTree {

	private String id;
	private Map<String, StructureNode> nodes;
	private TNode tree;
	
	/**
	 * Wraps the output in <key>…</key> only when key is non-null. The root TNode itself is never
	 * rendered, only its children and their descendants.
	 */
	public static String toXMLString(NodeTree nt, List<Language> langs, String key) {
	   
	   StringBuffer sb = new StringBuffer();
	   if(key != null) 
	      sb.append("<" + key + ">");
	   toXMLString(nt, nt.tree.getTnodes(), langs, sb);
	   if(key != null) 
	      sb.append("</" + key + ">");
	   return sb.toString();
	}
	
	/**
	 * Null or empty lists write nothing, so leaf nodes get no empty <snodes> element.
	 */
	private static void toXMLString(NodeTree nt, List<TNode> lst, List<Language> langs, StringBuffer sb) {
	   
	   if(lst == null || lst.size() == 0)
	      return;
	   
	   sb.append("<snodes>");
	   
	   for(TNode node : lst) {
	      // Children are rendered into their own buffer first, so the finished string can be
	      // handed to sNodeToXML and placed inside the parent's <snode> element, after its names
	      // and descriptions.
	      StringBuffer sb1 = new StringBuffer(); 
	      toXMLString(nt, node.getTnodes(), langs, sb1);
	      StructureNode sn = nt.getNodes().get(node.getId());
	      String s = sNodeToXML(sn, langs, sb1.toString());
	      sb.append(s);
	   }
	   
	   sb.append("</snodes>");
	}
	
	/**
	 * Writes one <snode> element in a fixed order: attributes, optional <images>, one
	 * name/description pair for each language in langs order, then the children's XML. Null path,
	 * key, extId and href become empty attributes. A language with no name or description still
	 * gets empty elements, e.g. langs [en] with no entries yields <name
	 * language="en"></name><description language="en"></description>.
	 */
	public static String sNodeToXML(StructureNode sn, List<Language> langs, String childs) {
	   
	   
	   StringBuffer sb = new StringBuffer();
	   
	   String path = sn.getPath() == null ? "" : sn.getPath();
	   String key = sn.getKey() == null ? "" : sn.getKey();
	   String extId = sn.getExtendedNodeId() == null ? "" : sn.getExtendedNodeId();
	   String href = sn.getHref() == null ? "" : sn.getHref();
	   
	   sb.append("<snode path=\"" + path + "\"" + 
	           " id=\"" + sn.getId() + "\"" + 
	           " type=\"" + sn.getType() + "\"" + 
	           " key=\"" + key + "\"" + 
	           " extId=\"" + extId + "\"" + 
	           " href=\"" + href + "\"" + 
	           ">");
	   
	   
	   if(sn.getImages() != null && sn.getImages().size() > 0) {
	      
	      sb.append("<images num=\"" + sn.getImages().size() + "\">");
	      for(ImageFile f : sn.getImages()) {
	         
	         sb.append("<image>");
	         // Writes one entry per FileTarget key of the image, using the enum constant's name.
	         for(FileTarget t : f.getFiles().keySet()) {
	            
	            TransferFile tf = f.getFiles().get(t);
	            sb.append("<tagret name=\"" + t.name() + "\" size=\"" + tf.getSize() + "\" url=\"" + tf.getUrl() + "\" />");
	         }
	         sb.append("</image>");   
	      }
	      sb.append("</images>");
	   }
	   
	   for(Language la : langs) {
	      sb.append("<name language=\"" + la.name() + "\">");
	      sb.append(sn.getName().get(la) == null ? "" : sn.getName().get(la));
	      sb.append("</name>");
	      sb.append("<description language=\"" + la.name() + "\">");
	      String desc = sn.getDescription().get(la);
	      if(desc != null) {
	         // close <br> tags so the description stays well-formed XML
	         desc = desc.replaceAll("<br>", "<br></br>");
	         sb.append(desc);
	      }
	      sb.append("</description>");
	   }
	   
	   if(childs != null && childs.length() > 0)
	      sb.append(childs);
	   
	   sb.append("</snode>");
	   
	   return sb.toString();
	}
	
	/**
	 * Preorder: each node is added before its descendants. An id missing from the map adds a null
	 * entry rather than being skipped.
	 */
	private static void addNodesInList(NodeTree nt, List<TNode> lst, List<StructureNode> result) {
	   
	   if(lst == null)
	      return;
	   for(TNode n : lst) {
	      
	      StructureNode sn = nt.getNodes().get(n.getId());
	      result.add(sn);
	      addNodesInList(nt, n.getTnodes(), result);
	   }
	}

	private static void addTNodesInList(NodeTree nt, List<TNode> lst, List<TNode> result) {
		 
		 if(lst == null)
		    return;
		 for(TNode n : lst) {
		    
		     // Copies only id and data, not the child list, so the result is a flat preorder list
		     // of detached nodes.
		     TNode sn = new TNode();
		     sn.setId(n.getId());
		     sn.setData(n.getData());
		    result.add(sn);
		    addTNodesInList(nt, n.getTnodes(), result);
		 }
	}

	
	/**
	 * Returns null for a null tree and an empty list when the root has no children. The root
	 * itself is never included.
	 */
	public static List<StructureNode> makeNodeList(NodeTree nt) {
	   
	   if(nt == null)
	      return null;
	   
	   List<StructureNode> res = new ArrayList<StructureNode>();
	   addNodesInList(nt, nt.tree.getTnodes(), res);
	   return res;
	}
	
   public static List<TNode> makeTreeList(NodeTree nt) {
	   
	   if(nt == null)
	      return null;
	   
	   List<TNode> res = new ArrayList<TNode>();
	   addTNodesInList(nt, nt.tree.getTnodes(), res);
	   return res;
	}


	/**
	 * Splits on ':' and returns the path's prefixes from longest to shortest, each rebuilt with a
	 * leading ':' and the first segment dropped. Example "a:b:c:d" gives [":b:c:d", ":b:c", ":b"].
	 * A path with fewer than three segments, such as "x:y", comes back as a one-element array
	 * holding the path itself.
	 */
	public static String[] pathToBackArr(String path) {
	   
	   if(path == null)
	      return null;
	   String[] arr = path.split(":");
	   if(arr.length < 3)
	      return new String[] {path};
	   
	   String[] res = new String[arr.length - 1];
	   int i = 0;
	   String ss = "";
	   for(int j=1; j<arr.length; j++) {
	      ss += ":" + arr[j];
	      // Fills from the end, so the shortest prefix lands last.
	      res[arr.length-2-i] = ss;
	      i++;
	   }
	   return res;
	}
	
	/**
	 * Adds every node under tn's list to a list in moveParams keyed "l_" plus its level, e.g. a
	 * level-2 node goes to "l_2". It also maps each node to its parent StructureNode under
	 * "parents" and keeps the highest level seen under "maxLevel", which never falls below 0. The
	 * same map is shared across the recursion, so existing entries are appended to, not replaced.
	 */
	@SuppressWarnings("unchecked")
   public static void prepareNodesForCopy(NodeTree nt,
	                                       List<TNode> lst, 
	                                       TNode tn,
	                                       StructureNode parent, 
	                                       Map<String, Object> moveParams) {
	   
	   
	   if(lst == null)
	      return;
	   
	   for(TNode n : lst) {
	      
	      StructureNode sn = nt.getNodes().get(n.getId());
	      String lk = "l_" + sn.getLevel();
	      List<StructureNode> nds = (List<StructureNode>) moveParams.get(lk);
	      if(nds == null) {
	         nds = new ArrayList<StructureNode>();
	         moveParams.put(lk, nds);
	      }
	      nds.add(sn);
	      
	      // Nodes reached with a null parent, such as the top level of a call that passes null,
	      // get no "parents" entry.
	      if(parent != null) {
	         Map<StructureNode, StructureNode> parents = (Map<StructureNode, StructureNode>) moveParams.get("parents");
	         if(parents == null) {
	            parents = new HashMap<StructureNode, StructureNode>();
	            moveParams.put("parents", parents);
	         }
	         parents.put(sn, parent);
	      }
	      
	      Integer maxLevel = (Integer) moveParams.get("maxLevel");
	      if(maxLevel == null)
	         maxLevel = 0;
	      if(maxLevel < sn.getLevel())
	         maxLevel = sn.getLevel();
	      
	      moveParams.put("maxLevel", maxLevel);

	      prepareNodesForCopy(nt, n.getTnodes(), n, sn, moveParams);
	   }
	}
	
	public String getId() {
		return id;
	}
	/**
	 * Never returns null, so the static walkers can look ids up without a null check on the map.
	 */
	public Map<String, StructureNode> getNodes() {
		
		if (nodes == null)
			nodes = new HashMap<String, StructureNode>();

		return nodes;
	}
	public TNode getTree() {
		
		if (tree == null)
			tree = new TNode();
		
		return tree;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	public void setNodes(Map<String, StructureNode> nodes) {
		this.nodes = nodes;
	}
	public void setTree(TNode tree) {
		this.tree = tree;
	}
}
