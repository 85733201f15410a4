// Part of the stand-in backend: the 发现 tab beyond the generic actions. Its topics are the "topic" table's (listed by
// the generic listTopic), a topic's articles the "topicArticle" table's (the generic listTopicArticle, by topicId); an
// article's detail finds it there by its articleId.
package standin.backend;

import org.json.JSONObject;

class Discover {

    static void register(final StandinBackend backend) {
        backend.on("topic-article!articleDetail", call -> {
            JSONObject article = backend.find("topicArticle", "articleId", call.param("articleId"));
            return article == null ? StandinBackend.Reply.fail("文章不存在") : StandinBackend.Reply.ok("", article);
        });
    }
}
