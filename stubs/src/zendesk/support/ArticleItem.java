// Stand-in for the Zendesk support SDK (zendesk.support), which no registry serves: a type the project only names.
package zendesk.support;

public class ArticleItem implements HelpItem {
}
