/*
 * Builds the fixed mapping from action names to the factories that create those actions, kept
 * separately for the three editor kinds "ed1", "ed2" and "edw". One static instance fills three
 * tables in its private constructor. createFinder chooses a table by editor name and copies each
 * entry into a new TDefaultActionFactoryFinder. Some factory objects are shared between tables,
 * such as the save, undo, repaint and version factories. Others get one instance per table, such
 * as text editing, the secondary find factory, and read and write.
 */
package jp.brivator.tred.plugins;

import java.util.Enumeration;
import java.util.Hashtable;

import jp.brivator.tred.TActionFactory;
import jp.brivator.tred.TActionFactoryFinder;

public class TBuiltinActions {
    /**
     * These strings are the action names that the factories compare against; for example,
     * TAddNodeActor and TAuxEditorActor throw IllegalArgumentException for any name not among
     * theirs, so a name must be bound to a factory that recognises it.
     */
    public static final String ADD_CHILD_ACTION      = "add-child";
    public static final String ADD_SIBLING_ACTION    = "add-sibling";
    public static final String CHANGE_VIEW_ACTION    = "change-view";
    public static final String CLOSE_ACTION          = "close";
    public static final String COPY_ACTION           = "copy";
    public static final String COPY_NODE_ACTION      = "copy-node";
    public static final String COPY_NODE_SKEL_ACTION = "copy-node-skel";
    public static final String COPY_TREE_ACTION      = "copy-tree";
    public static final String COPY_TREES_ACTION     = "copy-trees";
    public static final String COPY_TREE_SKEL_ACTION = "copy-tree-skel";
    public static final String CUT_ACTION            = "cut";
    public static final String CUT_TREE_ACTION       = "cut-tree";
    public static final String CUT_TREES_ACTION      = "cut-trees";
    public static final String DETITLIZE_ACTION      = "detitlize";
    public static final String EXIT_ACTION           = "exit";
    public static final String FIND_ACTION           = "find";
    public static final String FIND_NEXT_ACTION      = "find-next";
    public static final String FIND_NEXT_REVERSE_ACTION  
                                                     = "find-next-reverse";
    public static final String FORMAT_ACTION         = "format";
    public static final String GO_BACKWARD_ACTION    = "go-backward";
    public static final String GO_FORWARD_ACTION     = "go-forward";
    public static final String GO_TO_NODE_ACTION     = "go-to-node";
    public static final String INVOKE_MACRO1_ACTION  = "invoke-macro1";
    public static final String INVOKE_MACRO2_ACTION  = "invoke-macro2";
    public static final String INVOKE_MARKED_MACRO1_ACTION 
                                                     = "invoke-marked-macro1";
    public static final String INVOKE_MARKED_MACRO2_ACTION
                                                     = "invoke-marked-macro2";
    public static final String JOIN_NODE_ACTION      = "join-node";
    public static final String JUMP_TO_MARK_ACTION   = "jump-to-mark";
    public static final String MARK_NODE_ACTION      = "mark-node";
    public static final String MOVE_FOCUS_TO_BODY_ACTION 
                                                     = "move-focus-to-body";
    public static final String MOVE_FOCUS_TO_TITLE_ACTION 
                                                     = "move-focus-to-title";
    public static final String MOVE_FOCUS_TO_TREE_ACTION 
                                                     = "move-focus-to-tree";
    public static final String NEW_ACTION            = "new";
    public static final String OPEN_ACTION           = "open";
    public static final String OPEN_BUFFER_ACTION    = "open-buffer";
    public static final String OPEN_EDITOR2_ACTION   = "open-secondary-editor";
    public static final String PASTE_ACTION          = "paste";
    public static final String PASTE_TREE_AFTER_ACTION 
                                                     = "paste-tree-after";
    public static final String PASTE_TREE_AS_CHILD_ACTION 
                                                     = "paste-tree-as-child";
    public static final String PASTE_TREE_AS_NEW_ACTION 
                                                     = "paste-tree-as-new";
    public static final String READ_ACTION           = "read";
    public static final String READ_TREE_ACTION      = "read-tree";
    public static final String REDO_ACTION           = "redo";
    public static final String REPAINT_FRAME_ACTION  = "repaint-frame";
    public static final String SAVE_ACTION           = "save";
    public static final String SAVE_AS_ACTION        = "save-as";
    public static final String SCAN_ACTION           = "scan";
    public static final String SELECT_ALL_ACTION     = "select-all";
    public static final String SELECT_LOCALE_ACTION  = "select-locale";
    public static final String SET_AUTO_INDENT_ACTION 
                                                     = "set-auto-indent";
    public static final String SET_AUTO_TRIM_TAIL_ACTION 
                                                     = "set-auto-trim-tail";
    public static final String SET_RO_ACTION         = "set-read-only";
    public static final String SET_TAB_SIZE_ACTION   = "set-tab-size";
    public static final String SHOW_VERSION_ACTION   = "show-version";
    public static final String SPLIT_INTO_CHILD_ACTION 
                                                     = "split-into-child";
    public static final String SPLIT_INTO_SIBLING_ACTION 
                                                     = "split-into-sibling";
    public static final String SWAP_EDITORS_ACTION   = "swap-editors";
    public static final String TITLIZE_ACTION        = "titlize";
    public static final String UNDO_ACTION           = "undo";
    public static final String WRITE_ACTION          = "write";
    public static final String WRITE_TREE_ACTION     = "write-tree";

    /**
     * Created eagerly when the class loads, so every factory below is built once and shared by all
     * finders returned from createFinder.
     */
    private final static TBuiltinActions actions = new TBuiltinActions();

    /**
     * The editor argument must be "ed1", "ed2" or "edw"; anything else makes create throw.
     */
    public static TActionFactoryFinder createFinder(String editor) {
        return actions.create(editor);
    }

    /**
     * Raw tables mapping an action name (String) to its TActionFactory; put replaces an existing
     * key, so each table holds at most one factory per name.
     */
    private Hashtable ed1Factories = new Hashtable();
    private Hashtable ed2Factories = new Hashtable();
    private Hashtable edwFactories = new Hashtable();

    private TBuiltinActions()
    {
        // Exit is offered only to the primary editor.
        TExitActor exitActor = new TExitActor();
        ed1Factories.put(EXIT_ACTION, exitActor);

        // One save factory serves save, save-as and write-tree in ed1, but only save in ed2; edw
        // gets no save action.
        TSaveActor saveActor = new TSaveActor();
        ed1Factories.put(SAVE_ACTION, saveActor);
        ed2Factories.put(SAVE_ACTION, saveActor);
        ed1Factories.put(SAVE_AS_ACTION, saveActor);
        ed1Factories.put(WRITE_TREE_ACTION, saveActor);

        TSetROActor setROActor = new TSetROActor();
        ed1Factories.put(SET_RO_ACTION, setROActor);

        TNewActor newActor = new TNewActor();
        ed1Factories.put(NEW_ACTION, newActor);

        // All three paste-tree variants go to one factory, which receives the variant name in
        // createAction.
        TPasteTreeActor pasteActor = new TPasteTreeActor();
        ed1Factories.put(PASTE_TREE_AS_CHILD_ACTION, pasteActor);
        ed1Factories.put(PASTE_TREE_AFTER_ACTION, pasteActor);
        ed1Factories.put(PASTE_TREE_AS_NEW_ACTION, pasteActor);

        TOpenActor openActor = new TOpenActor();
        ed1Factories.put(OPEN_ACTION, openActor);
        ed1Factories.put(READ_TREE_ACTION, openActor);

        TReadActor readActor = new TReadActor();
        ed1Factories.put(READ_ACTION, readActor);

        TWriteActor writeActor = new TWriteActor();
        ed1Factories.put(WRITE_ACTION, writeActor);

        // A single undo factory serves undo and redo in all three editor kinds.
        TUndoActor undoActor = new TUndoActor();
        ed1Factories.put(UNDO_ACTION, undoActor);
        ed2Factories.put(UNDO_ACTION, undoActor);
        edwFactories.put(UNDO_ACTION, undoActor);
        ed1Factories.put(REDO_ACTION, undoActor);
        ed2Factories.put(REDO_ACTION, undoActor);
        edwFactories.put(REDO_ACTION, undoActor);

        // Each editor kind gets its own TTextEditActor instance for select-all, copy, cut and
        // paste, unlike undo, which shares one instance.
        TTextEditActor teActor1 = new TTextEditActor();
        ed1Factories.put(SELECT_ALL_ACTION, teActor1);
        ed1Factories.put(COPY_ACTION, teActor1);
        ed1Factories.put(CUT_ACTION, teActor1);
        ed1Factories.put(PASTE_ACTION, teActor1);
        TTextEditActor teActor2 = new TTextEditActor();
        ed2Factories.put(SELECT_ALL_ACTION, teActor2);
        ed2Factories.put(COPY_ACTION, teActor2);
        ed2Factories.put(CUT_ACTION, teActor2);
        ed2Factories.put(PASTE_ACTION, teActor2);
        TTextEditActor teActor3 = new TTextEditActor();
        edwFactories.put(SELECT_ALL_ACTION, teActor3);
        edwFactories.put(COPY_ACTION, teActor3);
        edwFactories.put(CUT_ACTION, teActor3);
        edwFactories.put(PASTE_ACTION, teActor3);

        // ed1 uses TFindActor, while ed2 and edw each get a separate TFindActor2 instance for the
        // same three find names.
        TFindActor findActor = new TFindActor();
        ed1Factories.put(FIND_ACTION, findActor);
        ed1Factories.put(FIND_NEXT_ACTION, findActor);
        ed1Factories.put(FIND_NEXT_REVERSE_ACTION, findActor);
        TFindActor2 findActor2 = new TFindActor2();
        ed2Factories.put(FIND_ACTION, findActor2);
        ed2Factories.put(FIND_NEXT_ACTION, findActor2);
        ed2Factories.put(FIND_NEXT_REVERSE_ACTION, findActor2);
        TFindActor2 findActor3 = new TFindActor2();
        edwFactories.put(FIND_ACTION, findActor3);
        edwFactories.put(FIND_NEXT_ACTION, findActor3);
        edwFactories.put(FIND_NEXT_REVERSE_ACTION, findActor3);

        TTitlizeActor ttActor = new TTitlizeActor();
        ed1Factories.put(TITLIZE_ACTION, ttActor);
        ed1Factories.put(DETITLIZE_ACTION, ttActor);

        // Macro1 has different factory classes for ed1 and ed2, and marked and plain invocation
        // share a factory; macro2 exists only in edw.
        TInvokeMacro1Actor im1Actor1 = new TInvokeMacro1Actor();
        ed1Factories.put(INVOKE_MACRO1_ACTION, im1Actor1);
        ed1Factories.put(INVOKE_MARKED_MACRO1_ACTION, im1Actor1);
        TInvokeMacro1Actor2 im1Actor2 = new TInvokeMacro1Actor2();
        ed2Factories.put(INVOKE_MACRO1_ACTION, im1Actor2);
        ed2Factories.put(INVOKE_MARKED_MACRO1_ACTION, im1Actor2);

        TInvokeMacro2Actor im2Actor = new TInvokeMacro2Actor();
        edwFactories.put(INVOKE_MACRO2_ACTION, im2Actor);
        edwFactories.put(INVOKE_MARKED_MACRO2_ACTION, im2Actor);

        // ed2 and edw share one TScanActor2 instance, while ed1 uses TScanActor.
        TScanActor scanActor = new TScanActor();
        ed1Factories.put(SCAN_ACTION, scanActor);
        TScanActor2 scanActor2 = new TScanActor2();
        ed2Factories.put(SCAN_ACTION, scanActor2);
        edwFactories.put(SCAN_ACTION, scanActor2);

        // Auto-indent and auto-trim-tail each have one factory shared by all three editor kinds.
        TSetAutoIndentActor saiActor = new TSetAutoIndentActor();
        ed1Factories.put(SET_AUTO_INDENT_ACTION, saiActor);
        ed2Factories.put(SET_AUTO_INDENT_ACTION, saiActor);
        edwFactories.put(SET_AUTO_INDENT_ACTION, saiActor);

        TSetAutoTrimTailActor satrActor = new TSetAutoTrimTailActor();
        ed1Factories.put(SET_AUTO_TRIM_TAIL_ACTION, satrActor);
        ed2Factories.put(SET_AUTO_TRIM_TAIL_ACTION, satrActor);
        edwFactories.put(SET_AUTO_TRIM_TAIL_ACTION, satrActor);

        // Tab size is bound for ed1 and edw but not ed2.
        TSetTabSizeActor stsActor = new TSetTabSizeActor();
        ed1Factories.put(SET_TAB_SIZE_ACTION, stsActor);
        edwFactories.put(SET_TAB_SIZE_ACTION, stsActor);

        // Node addition is bound only for ed1, matching TAddNodeActor's use of the primary
        // editor's tree.
        TAddNodeActor anActor = new TAddNodeActor();
        ed1Factories.put(ADD_CHILD_ACTION, anActor);
        ed1Factories.put(ADD_SIBLING_ACTION, anActor);

        // Node and subtree copying, in full or skeleton form, share one factory.
        TCopyTreeActor ctActor = new TCopyTreeActor();
        ed1Factories.put(COPY_NODE_ACTION, ctActor);
        ed1Factories.put(COPY_NODE_SKEL_ACTION, ctActor);
        ed1Factories.put(COPY_TREE_ACTION, ctActor);
        ed1Factories.put(COPY_TREE_SKEL_ACTION, ctActor);

        TCopyTreesActor ctsActor = new TCopyTreesActor();
        ed1Factories.put(COPY_TREES_ACTION, ctsActor);

        TCutTreeActor cutActor = new TCutTreeActor();
        ed1Factories.put(CUT_TREE_ACTION, cutActor);

        TCutTreesActor ctsActor2 = new TCutTreesActor();
        ed1Factories.put(CUT_TREES_ACTION, ctsActor2);

        TSplitNodeActor splitActor = new TSplitNodeActor();
        ed1Factories.put(SPLIT_INTO_CHILD_ACTION, splitActor);
        ed1Factories.put(SPLIT_INTO_SIBLING_ACTION, splitActor);

        TJoinNodeActor joinActor = new TJoinNodeActor();
        ed1Factories.put(JOIN_NODE_ACTION, joinActor);

        // Navigation history and marks share one factory across five names.
        TGoToNodeActor g2nActor = new TGoToNodeActor();
        ed1Factories.put(GO_TO_NODE_ACTION, g2nActor);
        ed1Factories.put(GO_BACKWARD_ACTION, g2nActor);
        ed1Factories.put(GO_FORWARD_ACTION, g2nActor);
        ed1Factories.put(MARK_NODE_ACTION, g2nActor);
        ed1Factories.put(JUMP_TO_MARK_ACTION, g2nActor);

        TFormatActor formatActor = new TFormatActor();
        ed1Factories.put(FORMAT_ACTION, formatActor);

        // Repaint uses one shared factory in all three tables.
        TRepaintActor repaintActor = new TRepaintActor();
        ed1Factories.put(REPAINT_FRAME_ACTION, repaintActor);
        ed2Factories.put(REPAINT_FRAME_ACTION, repaintActor);
        edwFactories.put(REPAINT_FRAME_ACTION, repaintActor);

        TMoveFocusActor mfActor = new TMoveFocusActor();
        ed1Factories.put(MOVE_FOCUS_TO_TREE_ACTION, mfActor);
        ed1Factories.put(MOVE_FOCUS_TO_TITLE_ACTION, mfActor);
        ed1Factories.put(MOVE_FOCUS_TO_BODY_ACTION, mfActor);

        TSelectLocaleActor slActor = new TSelectLocaleActor();
        ed1Factories.put(SELECT_LOCALE_ACTION, slActor);
        edwFactories.put(SELECT_LOCALE_ACTION, slActor);

        // ed1 has its own view-change factory; ed2 and edw share a TChangeViewActor2.
        TChangeViewActor cvActor = new TChangeViewActor();
        ed1Factories.put(CHANGE_VIEW_ACTION, cvActor);
        TChangeViewActor2 cvActor2 = new TChangeViewActor2();
        ed2Factories.put(CHANGE_VIEW_ACTION, cvActor2);
        edwFactories.put(CHANGE_VIEW_ACTION, cvActor2);

        // One TAuxEditorActor serves both ed1 and ed2 for swap-editors; each createAction call
        // still builds a separate Act3 with its own window listener.
        TAuxEditorActor aeActor = new TAuxEditorActor();
        ed1Factories.put(OPEN_EDITOR2_ACTION, aeActor);
        ed1Factories.put(OPEN_BUFFER_ACTION, aeActor);
        ed1Factories.put(SWAP_EDITORS_ACTION, aeActor);
        ed2Factories.put(SWAP_EDITORS_ACTION, aeActor);

        TShowVersionActor svActor = new TShowVersionActor();
        ed1Factories.put(SHOW_VERSION_ACTION, svActor);
        ed2Factories.put(SHOW_VERSION_ACTION, svActor);
        edwFactories.put(SHOW_VERSION_ACTION, svActor);

        // Read and write for ed2 and edw use distinct instances of the same classes, while ed1
        // uses TReadActor and TWriteActor.
        TReadActor2 readActor2 = new TReadActor2();
        ed2Factories.put(READ_ACTION, readActor2);
        TReadActor2 readActor3 = new TReadActor2();
        edwFactories.put(READ_ACTION, readActor3);

        TWriteActor2 writeActor2 = new TWriteActor2();
        ed2Factories.put(WRITE_ACTION, writeActor2);
        TWriteActor2 writeActor3 = new TWriteActor2();
        edwFactories.put(WRITE_ACTION, writeActor3);

        // Close is bound only for the secondary editor and the work editor, not ed1.
        TCloseActor closeActor = new TCloseActor();
        ed2Factories.put(CLOSE_ACTION, closeActor);
        edwFactories.put(CLOSE_ACTION, closeActor);
    }

    private TActionFactoryFinder create(String editor)
    {
        Hashtable factories = null;

        // The editor name must match exactly; for example "ED1" falls through to the exception.
        if (editor.equals("ed1")) {
            factories = ed1Factories;
        } else if (editor.equals("ed2")) {
            factories = ed2Factories;
        } else if (editor.equals("edw")) {
            factories = edwFactories;
        } else {
            throw new IllegalArgumentException("unknown editor: " + editor);
        }

        // A fresh finder is returned on each call, so bindings added to one finder later do not
        // affect the shared tables.
        TActionFactoryFinder finder = new TDefaultActionFactoryFinder();

        // Hashtable key enumeration has no defined order, so the bindings are made in arbitrary
        // order; each name is bound once because the keys are unique.
        for (Enumeration actionNames = factories.keys(); 
             actionNames.hasMoreElements(); ) 
        {
            String actionName = (String) actionNames.nextElement();
            finder.bindFactoryForAction(actionName, 
                             (TActionFactory) factories.get(actionName));
        }

        return finder;
    }
}
