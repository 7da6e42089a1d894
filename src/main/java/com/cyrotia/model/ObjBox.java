/*
 * Wraps one object sent with a command, together with its type name, parent type and id, group,
 * status code, error and stamp. The object sits in one of three typed fields (journal, comment,
 * userVotes) or in the generic payload. The type string picks which field is used. The static
 * helpers dispatch on the exact runtime class (==, so subclasses never match) to map classes to
 * simple names and back, and to pull ids, titles, descriptions, destination ids and times out of
 * the supported types.
 */
package com.cyrotia.model;

import util.StringUtils;

import com.cyrotia.model.ads.AdsAction;
import com.cyrotia.model.ads.AdsCampaign;
import com.cyrotia.model.ads.AdsNode;
import com.cyrotia.model.user.User;
import com.cyrotia.model.user.UserAct;
import com.cyrotia.mtg.model.misc.Language;
import com.cyrotia.mtg.model.misc.UserCoupon;
import com.cyrotia.mtg.model.misc.UserVotes;
import com.cyrotia.mtg.model.mobile.contact.Contact;

import model.ViewBinding;
import model.GridItemClickCallback;
import wifi.Agreement;
import wifi.WiTicket;

public class ObjBox  {

   /**
    * Status codes meant for the status field. ObjBox itself never checks status against them.
    */
   public final static int objst_new = 1;
   public final static int objst_upd = 2;
   public final static int objst_del = 3;
   public final static int objst_off = 4;
   public final static int objst_wit = 5;
   
   private ObjRq.CMD cmd;
   /**
    * Simple class name as returned by typeByClass. getObject and setObject use it to choose
    * between the typed fields and payload.
    */
   private String type;
   private String prnType;
   private String prnId;
   private String id;
   private String extId;
   private int status;
   private String groupId;
   private ObjGr.GROUP group;
   private Comment comment;
   private Journal journal;
   private UserVotes userVotes;
   /**
    * Holds the boxed object for every type other than Journal, Comment and UserVotes.
    */
   private Object payload;
   private String error;
   private long stamp;
   
   
   /**
    * Uses Language.en; the overload below does the class dispatch.
    */
   public static String getDescription(Object obj) {
      
      return getDescription(obj, Language.en);
   }

   public static String getTitle(Object obj) {
	   return getTitle(obj, Language.en);
   }
   public Object getPayload() {
	   return payload;
   }

   /**
    * Only SPoi and StructureNode have a description here. Any other class, or null, gives null.
    */
   public static String getDescription(Object obj, Language lang) {
      
      if(obj == null)
         return null;
      
      Class cl = obj.getClass();
      
      if(cl == SPoi.class)
         return SPoi.getBody((SPoi)obj, lang);
      
      if(cl == StructureNode.class)
         return StructureNode.getDescription((StructureNode) obj, lang);
      
      return null;
   }

   /**
    * The unchecked cast means a wrong K surfaces as a ClassCastException at the caller's
    * assignment, not here. box must be non-null.
    */
   public static <K> K getPayload(ObjBox box) {
      return (K) box.getPayload();
   }

   /**
    * Journal titles are returned as stored, without regard to lang. Passing a
    * GridItemClickCallback throws ClassCastException instead of returning null.
    */
   public static String getTitle(Object obj, Language lang) {

      if (obj != null) {

         Class cl = obj.getClass();

         if (cl == SPoi.class) {
            return SPoi.getTitle((SPoi) obj, lang);
         }

         if (cl == Destination.class) {
            return Destination.getTitle((Destination) obj, lang);
         }

         if (cl == Journal.class) {
            return ((Journal) obj).getTitle();
         }

         if (cl == StructureNode.class) {
            return StructureNode.getName((StructureNode) obj, lang);
         }

         if (cl == GridItemClickCallback.class) {
        	 throw new ClassCastException();
         }
		 if (cl == AdsCampaign.class) {
			 return ((AdsCampaign) obj).getName();
         }
      }

      return null;
   }
   
   /**
    * Inverse of typeByClass. Both cover the same 19 classes, so a name produced there maps back
    * here. Matching is exact and case-sensitive on the simple name, and unknown names give null.
    */
   public static Class classByType(String type) {
	   
      if(type == null)
         return null;
      
	   if(type.equals(User.class.getSimpleName()))
	      return User.class;
	   
	   if(type.equals(SPoi.class.getSimpleName()))
	      return SPoi.class;
	   
	   if(type.equals(Destination.class.getSimpleName()))
	      return Destination.class;
	   
	   if(type.equals(Business.class.getSimpleName()))
	      return Business.class;
	   
	   if(type.equals(Journal.class.getSimpleName()))
	      return Journal.class;
	   
	   if(type.equals(Comment.class.getSimpleName()))
	      return Comment.class;
	   
	   if(type.equals(Contact.class.getSimpleName()))
	      return Contact.class;
	   
	   if(type.equals(NodeTree.class.getSimpleName()))
	      return NodeTree.class;
	   
	   if(type.equals(StructureNode.class.getSimpleName()))
	      return StructureNode.class;
	   
	   if(type.equals(UserVotes.class.getSimpleName()))
	      return UserVotes.class;
	   
	   if(type.equals(ViewBinding.class.getSimpleName()))
		   return ViewBinding.class;
	   
	   if(type.equals(GridItemClickCallback.class.getSimpleName()))
		   return GridItemClickCallback.class;
	   
	   if(type.equals(UserCoupon.class.getSimpleName()))
	      return UserCoupon.class;
	   
	   if(type.equals(AdsCampaign.class.getSimpleName()))
	      return AdsCampaign.class;
	   
	   if(type.equals(AdsNode.class.getSimpleName()))
	      return AdsNode.class;
	   
	   if(type.equals(AdsAction.class.getSimpleName()))
	      return AdsAction.class;
	   
	   if(type.equals(UserAct.class.getSimpleName()))
	      return UserAct.class;
	   
	   if(type.equals(Agreement.class.getSimpleName()))
	      return Agreement.class;
	   
	   if(type.equals(WiTicket.class.getSimpleName()))
	      return WiTicket.class;
	   
	   return null;
   }

   /**
    * Destination objects return their own id, while the other supported types report the
    * destination they belong to.
    */
   public  static String getDestinationId(Object obj) {
      
      if (obj != null) {

         Class cl = obj.getClass();

         if (cl == SPoi.class) {
            return ((SPoi) obj).getDestinationId();
         }

         if (cl == Destination.class) {
            return ((Destination) obj).getId();
         }

         if (cl == Business.class) {
            return ((Business) obj).getDestinationId();
         }

         if (cl == Journal.class) {
            return ((Journal) obj).getDestinationId();
         }

         if (cl == Contact.class) {
            return ((Contact) obj).getDestinationId();
         }

         // A NodeTree id is read as colon-separated parts, with the group name second and the
         // destination id third, e.g. "x:DST:abc" gives "abc". A null id, too few parts or an
         // unknown group name is swallowed and the method returns null.
         if (cl == NodeTree.class) {
            String id = ((NodeTree) obj).getId();
            try {
               String[] sp = id.split(":");
               ObjGr.GROUP gr = ObjGr.GROUP.valueOf(sp[1]);
               if(gr == ObjGr.GROUP.DST) return sp[2]; 
            } catch (Exception e) {}
         }
         
         if (cl == ViewBinding.class) {
        	 return null;
         }
         
         if (cl == UserCoupon.class) {
        	 return ((UserCoupon) obj).getDestinationId();
         }
         
         if (cl == AdsCampaign.class) {
        	 return ((AdsCampaign) obj).getDestinationId();
         }
         
      }

      return null;       
   }
   
   /**
    * Returns each supported object's id as a String. Unsupported classes and null give null.
    */
   public static String getIdAsStr(Object obj) {

      if (obj != null) {

         Class cl = obj.getClass();

         if (cl == User.class) {
            return ((User) obj).getId();
         }

         if (cl == SPoi.class) {
            return ((SPoi) obj).getId();
         }

         if (cl == Destination.class) {
            return ((Destination) obj).getId();
         }

         if (cl == Business.class) {
            return ((Business) obj).getId();
         }

         if (cl == Journal.class) {
            return ((Journal) obj).getId();
         }

         if (cl == Comment.class) {
            return ((Comment) obj).getId();
         }

         if (cl == Contact.class) {
            return ((Contact) obj).getId();
         }
         
         
         if (cl == NodeTree.class) {
            return ((NodeTree) obj).getId();
         }
         
         if (cl == StructureNode.class) {
            return ((StructureNode) obj).getId();
         }
         
         if (cl == UserVotes.class) {
            // An id of 0 counts as no id. The method then falls through the remaining checks, none
            // of which match UserVotes, and returns null.
            int id = ((UserVotes) obj).getId();
            if(id != 0)
               return StringUtils.concat(id, "");
         }
         
         if (cl == ViewBinding.class) {
        	 return null;
         }
         
         // Like getTitle, this rejects GridItemClickCallback with a ClassCastException instead of
         // returning null.
         if (cl == GridItemClickCallback.class) {
        	 throw new ClassCastException();
         }
         
         if (cl == UserCoupon.class) {
        	 return ((UserCoupon) obj).getId();
         }
         
         // AdsCampaign's id goes through StringUtils.concat with an empty string to become a
         // String.
         if (cl == AdsCampaign.class) {
        	 return StringUtils.concat(((AdsCampaign) obj).getId(), "");
         }
         
         if (cl == AdsNode.class) {
        	 return ((AdsNode) obj).getId();
         }
         
         if (cl == AdsAction.class) {
        	 return ((AdsAction) obj).getId();
         }
         
         if (cl == UserAct.class) {
        	 return ((UserAct) obj).getId();
         }
      }

      return null;   
   }
  
  
  /**
   * Reads the field that setObject writes for the same type. Null box or null type gives null, and
   * any type other than the three typed ones reads payload.
   */
  public static Object getObject(ObjBox box) {
      
	  if (box == null || box.getType() == null)
		  return null;

	  String type = box.getType();
	  
      if(type.equals(Journal.class.getSimpleName()))
         return box.getJournal();
      
      if(type.equals(Comment.class.getSimpleName()))
         return box.getComment();
      
      if(type.equals(UserVotes.class.getSimpleName()))
         return box.getUserVotes();
      
      return box.getPayload();
   }
   
   /**
    * Only Journal carries a time here, taken from its date; every other object gives null.
    */
   public static Long getTime(Object obj) {
      
      if(obj == null)
         return null;
      
      if(obj.getClass() == Journal.class)
         return ((Journal) obj).getDate();
      
      return null;
   }

  /**
   * Does nothing if the box or its type is null, so type must be set first. A non-null obj that
   * doesn't match a Journal, Comment or UserVotes type fails its cast with ClassCastException.
   */
  public static void setObject(ObjBox box, Object obj) {
      
	  if (box == null || box.getType() == null)
		  return;

	  String type = box.getType();
	  
      if(type.equals(Journal.class.getSimpleName())) {
         box.setJournal((Journal) obj);
         return;
      }
      
      if(type.equals(Comment.class.getSimpleName())) {
         box.setComment((Comment) obj);
         return;
      }
      
      if(type.equals(UserVotes.class.getSimpleName())) {
         box.setUserVotes((UserVotes) obj);
         return;
      }
      
      box.setPayload(obj);
       return;
   }
   
   /**
    * Returns the class's simple name only for the supported classes, so the string stored in type
    * always matches one classByType recognises.
    */
   public static String typeByClass(Class cls) {
	   
	   if(cls == null)
	      return null;
	   
	   if(cls == User.class)
	      return User.class.getSimpleName();
	   
	   if(cls == SPoi.class)
	      return SPoi.class.getSimpleName();
	   
	   if(cls == Destination.class)
	      return Destination.class.getSimpleName();
	   
	   if(cls == Business.class)
	      return Business.class.getSimpleName();
	   
	   if(cls == Journal.class)
	      return Journal.class.getSimpleName();
	   
	   if(cls == Comment.class)
	      return Comment.class.getSimpleName();
	   
	   if(cls == Contact.class)
	      return Contact.class.getSimpleName();
	   
	   if(cls == NodeTree.class)
	      return NodeTree.class.getSimpleName();
	   
	   if(cls == StructureNode.class)
	      return StructureNode.class.getSimpleName();
	   
      if(cls == UserVotes.class)
         return UserVotes.class.getSimpleName();
      
      if(cls == ViewBinding.class)
         return ViewBinding.class.getSimpleName();
      
      if(cls == GridItemClickCallback.class)
         return GridItemClickCallback.class.getSimpleName();
      
      if(cls == UserCoupon.class)
         return UserCoupon.class.getSimpleName();
      
      if(cls == AdsCampaign.class)
         return AdsCampaign.class.getSimpleName();
      
      if(cls == AdsNode.class)
         return AdsNode.class.getSimpleName();
      
      if(cls == AdsAction.class)
         return AdsAction.class.getSimpleName();
      
      if(cls == UserAct.class)
         return UserAct.class.getSimpleName();
      
      if(cls == Agreement.class)
         return Agreement.class.getSimpleName();
      
      if(cls == WiTicket.class)
         return WiTicket.class.getSimpleName();
	   
	   return null;
	}
   
   public ObjRq.CMD getCmd(){
      return cmd;
   }

   public Comment getComment(){
      return comment;
   }
   
   public String getError() {
      return error;
   }

   public String getExtId() {
      return extId;
   }
   public ObjGr.GROUP getGroup() {
      return group;
   }
   public String getGroupId() {
      return groupId;
   }
   public String getId() {
      return id;
   }
   public Journal getJournal() {
      return journal;
   }
   public String getPrnId() {
      return prnId;
   }
   public String getPrnType() {
      return prnType;
   }
   
   public long getStamp() {
      return stamp;
   }
   public int getStatus() {
      return status;
   }

   public String getType() {
      return type;
   }

   public UserVotes getUserVotes() {
      return userVotes;
   }
   public void setCmd(ObjRq.CMD cmd) {
      this.cmd = cmd;
   }
   public void setComment(Comment comment) {
      this.comment = comment;
   }
   public void setError(String error) {
      this.error = error;
   }
   public void setExtId(String extId) {
      this.extId = extId;
   }
   public void setGroup(ObjGr.GROUP group) {
      this.group = group;
   }
   public void setGroupId(String groupId) {
      this.groupId = groupId;
   }
   public void setId(String id) {
      this.id = id;
   }
   public void setJournal(Journal journal) {
      this.journal = journal;
   }
  
   public void setPayload(Object payload) {
	   this.payload = payload;
   }
   
   public void setPrnId(String prnId) {
      this.prnId = prnId;
   }
   public void setPrnType(String prnType) {
      this.prnType = prnType;
   }
   
   public void setStamp(long stamp) {
      this.stamp = stamp;
   }
   public void setStatus(int status) {
      this.status = status;
   }
   /**
    * Changing type after setObject makes getObject read a different field than the one that was
    * written.
    */
   public void setType(String type) {
      this.type = type;
   }
 
   public void setUserVotes(UserVotes userVotes) {
      this.userVotes = userVotes;
   }
}
