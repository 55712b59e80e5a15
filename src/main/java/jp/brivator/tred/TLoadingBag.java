/*
 * Checks and collects a Tred data file one line at a time as a state machine: identification, then
 * creation and edit_state tags, then tree lines passed to TTreeInternalizer, then end. feed is
 * called once for each line, then end once; a tag out of order raises TInternalizationException.
 * After that, getTree gives the built tree and the getProperty methods read the stored creation
 * and edit_state values.
 */
package jp.brivator.tred;

import java.util.Hashtable;

/**
 * This class contains tree data and temporaly information.
 */
public class TLoadingBag implements TConsts
{
  //----------<< Instance Variables >>

  private final int	S_INITIAL = 0;
  private final int	S_IDENTIFIED = 1;
  private final int	S_IN_TREE = 2;
  private final int	S_AFTER_TREE = 3;
  private final int	S_FINISHED = 9;
  /**
   * States only advance: identification leads to IDENTIFIED, node to IN_TREE, the internalizer
   * rejecting a line to AFTER_TREE, and end to FINISHED.
   */
  private int		state = S_INITIAL;
  
  private TTreeInternalizer	treeInternalizer;
  /**
   * Maps a tag name to the Hashtable parsed from its line; only creation and edit_state are
   * stored, and a repeated tag overwrites the earlier one.
   */
  private Hashtable	properties;
    
  
  
  //----------<< Constructor >>

  /**
   * Creates an instance.
   */
  public TLoadingBag()
  {
	treeInternalizer = new TTreeInternalizer();
	properties = new Hashtable();
  }
  
  
  
  //----------<< Public Interfaces >>

  /**
   * Feeds a line of the tred data.
   * 
   * @param line a line of tred data.
   * @return true if reading was finished before this line, false otherwise.
   */
  public boolean feed(String line) throws TInternalizationException
  {
	// Lines after the end tag are ignored; this is the only case that returns true.
	if (state == S_FINISHED) return true;
	
	//---------- node
	if (state == S_IN_TREE)
	{
	  // A true result means the line is not part of the tree, so the tree is closed and the same
	  // line is then checked as a tag below.
	  if (treeInternalizer.feed(line) == false) return false;
	  state = S_AFTER_TREE;
	}
	
	
	Hashtable	prop = TUtils.parse(line);
	// The tag name is stored under the empty key.
	String	key = (String) prop.get("");
	
	//---------- identification
	if (key.equals("identification"))
	{
	  if (state != S_INITIAL) throw new TInternalizationException(Tred.resources.getMessage("_TLoadingBag.m002"));

	  String	val = (String) prop.get("type");
	  if (val == null || val.equals("Tred_file") == false)
	  {
		throw new TInternalizationException(Tred.resources.getMessage("_TLoadingBag.m003", new Object[]{val}));
	  }

	  val = (String) prop.get("format");
	  // Format is compared as text, so "1.0" and "0.9" are accepted while "1.1" is rejected.
	  if (val == null || val.compareTo("1.0") > 0)
	  {
		throw new TInternalizationException(Tred.resources.getMessage("_TLoadingBag.m004", new Object[]{val}));
	  }

	  state = S_IDENTIFIED;
	  return false;
	}
	
	
	//---------- trailer / creation / edit_state
	if (state == S_INITIAL) throw new TInternalizationException(Tred.resources.getMessage("_TLoadingBag.m001"));
	// A "." tag is ignored in every state after identification.
	if (key.equals("."))
	{
	  return false;
	}
	else if (key.equals("creation") || key.equals("edit_state"))
	{
	  if (state != S_IDENTIFIED) throw new TInternalizationException(Tred.resources.getMessage("_TLoadingBag.m005", new Object[]{key}));
	  properties.put(key, prop);
	  return false;
	}
	else if (key.equals("node"))
	{
	  if (state != S_IDENTIFIED) throw new TInternalizationException(Tred.resources.getMessage("_TLoadingBag.m005", new Object[]{"node"}));
	  // The opening node line must be taken by the internalizer; otherwise the application aborts.
	  if (treeInternalizer.feed(line) == true) Tred.tred.abort("Assertion Error: Node tag must be comsumed.", true, ASSERTION_ERROR_EXIT);
	  state = S_IN_TREE;
	  return false;
	}
	else if (key.equals("end"))
	{
	  if (state != S_AFTER_TREE) throw new TInternalizationException(Tred.resources.getMessage("_TLoadingBag.m005", new Object[]{"end"}));
	  state = S_FINISHED;
	  return false;
	}
	
	// Unknown tags after identification are ignored.
	return false;
  }
  
  
  
  /**
   * Notifies end of feeding.
   */
  public void end() throws TInternalizationException
  {
	// Only input with no lines at all gets here, since any other first line already threw; a
	// single empty root node is built for it.
	if (state == S_INITIAL)
	{
	  // Loading empty file.
	  treeInternalizer.feed(".node pos=0");
	  treeInternalizer.feed(".end");
	  state = S_FINISHED;
	}
	// Any other unfinished state, such as a file without an end tag, is an error.
	if (state != S_FINISHED) throw new TInternalizationException(Tred.resources.getMessage("_TLoadingBag.m007"));
  }
  
  
  
  /**
   * Returns tree structure data.
   */
  public TTreeNode getTree()
  {
	return treeInternalizer.getTree();
  }
  
  
  
  /**
   * Returns whether specified tag was there or not.
   */
  public boolean hasTag(String tag)
  {
	// Only creation and edit_state can be found, since no other tags are stored.
	return properties.get(tag) != null;
  }
  
  
  
  /**
   * Returns property object.
   * 
   * @param tag tag name.
   * @param name name of the property.
   */
  public Object getProperty(String tag, String name)
  {
	Hashtable	prop = (Hashtable) properties.get(tag);
	return (prop != null) ? prop.get(name) : null;
  }
  
  
  
  /**
   * Returns property value.
   * Invoking this method is equivalent to getProperty(tag, name).
   * 
   * @param tag tag name.
   * @param name name of the property.
   */
  public String getPropertyString(String tag, String name)
  {
    return (String) getProperty(tag, name);
  }
  
  
  
  /**
   * Returns property value.
   * Invoking this method is equivalent to Integer.valueOf(getPropertyString(tag, name)).
   * 
   * @param tag tag name.
   * @param name name of the property.
   */
  public int getPropertyInt(String tag, String name)
  {
	// A missing property gives null, which makes the Integer constructor throw
	// NumberFormatException.
	return new Integer(getPropertyString(tag, name)).intValue();
  }
}
