// Stand-in for the host platform's FileTreeDefinition: the tree of a file repository's folders and files.
package atg.web.tree.file;

import atg.web.tree.repository.MutableRepositoryTreeDefinition;

public class FileTreeDefinition extends MutableRepositoryTreeDefinition {
}
