/*
 * Stands in for the server's circle endpoints (/api/circle/*) that the callers of
 * cn.drabevex.android.circle.CircleHttpClient use: circles (from common.json), posts with their
 * content (ContentInfo: dataType "text"/"image", dataContent), goods (BizInfo) and an optional action
 * of their own (type, action, args), comments, upvotes and reports. Posts and comments are kept while the server runs.
 * A post's share link (/circle/postDetail?postId=&uid=) is a page of its title and content.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import stubserver.StubServer.ApiError;
import stubserver.StubServer.Req;

import static stubserver.StubServer.*;

class CircleApi {
    static class Post {
        String postId;
        String circleId;
        String userId;
        String postTitle;
        JsonArray postContent;
        JsonArray bizInfo;
        String type;
        String action;
        String args;
        long createAt;
        final Set<String> upvoters = new HashSet<>();
        final Set<String> reporters = new HashSet<>();
    }

    static class Comment {
        String commentId;
        String postId;
        String userId;
        JsonArray commentContent;
        long createAt;
        final Set<String> reporters = new HashSet<>();
    }

    private final StubServer server;
    private final List<Post> posts = new ArrayList<>();
    private final List<Comment> comments = new ArrayList<>();
    private int nextId = 1;

    CircleApi(StubServer s) {
        server = s;
        s.route("/api/circle/circleList", this::circleList);
        s.route("/api/circle/postList", this::postList);
        s.route("/api/circle/postAdd", this::postAdd);
        s.route("/api/circle/postDetail", this::postDetail);
        s.route("/api/circle/postUpvote", this::postUpvote);
        s.route("/api/circle/postReport", this::postReport);
        s.route("/api/circle/postCommentAdd", this::commentAdd);
        s.route("/api/circle/postCommentReport", this::commentReport);
        s.route("/api/circle/userPostList", this::userPostList);
        s.route("/api/circle/userPostCommentList", this::userCommentList);
        s.page("/circle/postDetail", this::postPage);
    }

    private String postPage(Req r) throws ApiError {
        Post p = post(r.need("postId"));
        StringBuilder html = new StringBuilder();
        for (JsonElement e : p.postContent) {
            String content = escapeHtml(e.getAsJsonObject().get("dataContent").getAsString());
            html.append(e.getAsJsonObject().get("dataType").getAsString().equalsIgnoreCase("image") ? "<img src=\"" + content + "\">" : "<p>" + content + "</p>");
        }
        return page(p.postTitle, html);
    }

    private JsonObject circle(String circleId) {
        for (JsonElement e : server.common.circles()) {
            if (e.getAsJsonObject().get("circleId").getAsString().equals(circleId)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private Post post(String postId) throws ApiError {
        for (Post p : posts) {
            if (p.postId.equals(postId)) {
                return p;
            }
        }
        throw new ApiError(CODE_CONTENT_NOT_EXIST, "帖子不存在");
    }

    private static void author(JsonObject json, UserApi.User user) {
        json.addProperty("createUserId", user == null ? "" : user.userId);
        json.addProperty("createUserName", user == null ? "" : user.nickName);
        json.addProperty("createUserAvatar", user == null ? "" : user.avatar);
    }

    private JsonObject postJson(Post p, Req r) {
        JsonObject json = new JsonObject();
        json.addProperty("postId", p.postId);
        json.addProperty("circleId", p.circleId);
        json.addProperty("circleName", circle(p.circleId).get("circleName").getAsString());
        json.addProperty("postTitle", p.postTitle);
        json.add("postContent", p.postContent);
        json.add("bizInfo", p.bizInfo);
        json.addProperty("type", p.type);
        json.addProperty("action", p.action);
        json.addProperty("args", p.args);
        author(json, server.users.byId(p.userId));
        json.addProperty("createAt", r.time(p.createAt));
        json.addProperty("upvoteQty", p.upvoters.size());
        json.addProperty("replyQty", comments.stream().filter(c -> c.postId.equals(p.postId)).count());
        return json;
    }

    private JsonObject commentJson(Comment c, Req r) throws ApiError {
        JsonObject json = new JsonObject();
        json.addProperty("commentId", c.commentId);
        json.addProperty("postId", c.postId);
        json.addProperty("postTitle", post(c.postId).postTitle);
        json.add("commentContent", c.commentContent);
        author(json, server.users.byId(c.userId));
        json.addProperty("createAt", r.time(c.createAt));
        return json;
    }

    /** A ContentInfo list as the app posts it: JSON of {dataType: text|image, dataContent}. */
    private static JsonArray contentList(Req r, String name) throws ApiError {
        try {
            JsonArray list = r.get(name).isEmpty() ? new JsonArray() : JsonParser.parseString(r.get(name)).getAsJsonArray();
            for (JsonElement e : list) {
                String type = e.getAsJsonObject().get("dataType").getAsString();
                if (!type.equalsIgnoreCase("text") && !type.equalsIgnoreCase("image")) {
                    throw new ApiError(CODE_ERROR_PARAM, "内容类型错误: " + type);
                }
                e.getAsJsonObject().get("dataContent").getAsString();
            }
            return list;
        } catch (RuntimeException e) {
            throw new ApiError(CODE_ERROR_PARAM, "内容格式错误");
        }
    }

    private JsonObject circleList(Req r) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : server.common.circles()) {
            JsonObject circle = e.getAsJsonObject().deepCopy();
            String circleId = circle.get("circleId").getAsString();
            // Hot: its posts and their comments.
            circle.addProperty("hotQty", posts.stream().filter(p -> p.circleId.equals(circleId))
                    .mapToLong(p -> 1 + comments.stream().filter(c -> c.postId.equals(p.postId)).count()).sum());
            list.add(circle);
        }
        JsonArray data = new JsonArray();
        page(list, r).forEach(data::add);
        return ok("", data, null);
    }

    private JsonObject postList(Req r) {
        List<Post> list = new ArrayList<>();
        posts.stream().filter(p -> r.get("circleId").isEmpty() || p.circleId.equals(r.get("circleId"))).forEach(list::add);
        JsonArray data = new JsonArray();
        page(list, r).forEach(p -> data.add(postJson(p, r)));
        return ok("", data, null);
    }

    private JsonObject postAdd(Req r) throws ApiError {
        UserApi.User user = r.user();
        Post p = new Post();
        p.circleId = r.need("circleId");
        if (circle(p.circleId) == null) {
            throw new ApiError(CODE_CONTENT_NOT_EXIST, "圈子不存在");
        }
        p.postTitle = r.need("postTitle");
        if (p.postTitle.length() > 50) {
            throw new ApiError(CODE_ERROR_PARAM, "标题最多50字");
        }
        p.postContent = contentList(r, "postContent");
        try {
            p.bizInfo = r.get("bizInfo").isEmpty() ? new JsonArray() : JsonParser.parseString(r.get("bizInfo")).getAsJsonArray();
        } catch (RuntimeException e) {
            throw new ApiError(CODE_ERROR_PARAM, "商品参数错误");
        }
        // The post's own action (EasyTypeAction type, action, args), which a tap in a list starts.
        p.type = r.get("type");
        p.action = r.get("action");
        p.args = r.get("args");
        p.postId = "" + nextId++;
        p.userId = user.userId;
        p.createAt = System.currentTimeMillis();
        posts.add(0, p);
        return ok("发布成功", postJson(p, r), null);
    }

    /** The post, with the page'th comments (oldest first) in extra.commentList. */
    private JsonObject postDetail(Req r) throws ApiError {
        Post p = post(r.need("postId"));
        List<Comment> list = new ArrayList<>();
        comments.stream().filter(c -> c.postId.equals(p.postId)).forEach(list::add);
        JsonArray commentList = new JsonArray();
        for (Comment c : page(list, r)) {
            commentList.add(commentJson(c, r));
        }
        JsonObject extra = new JsonObject();
        extra.add("commentList", commentList);
        return ok("", postJson(p, r), extra);
    }

    private JsonObject postUpvote(Req r) throws ApiError {
        UserApi.User user = r.user();
        if (!post(r.need("postId")).upvoters.add(user.userId)) {
            throw new ApiError(CODE_OVER_LIMIT, "已经赞过了");
        }
        return ok("点赞成功");
    }

    private JsonObject postReport(Req r) throws ApiError {
        post(r.need("postId")).reporters.add(r.user().userId);
        return ok("举报成功，我们会尽快处理");
    }

    private JsonObject commentAdd(Req r) throws ApiError {
        UserApi.User user = r.user();
        Comment c = new Comment();
        c.postId = post(r.need("postId")).postId;
        c.commentContent = contentList(r, "commentContent");
        if (c.commentContent.size() == 0) {
            throw new ApiError(CODE_EMPTY_PARAM, "评论内容不能为空");
        }
        c.commentId = "" + nextId++;
        c.userId = user.userId;
        c.createAt = System.currentTimeMillis();
        comments.add(c);
        return ok("评论成功", commentJson(c, r), null);
    }

    private JsonObject commentReport(Req r) throws ApiError {
        UserApi.User user = r.user();
        String commentId = r.need("commentId");
        Comment c = comments.stream().filter(x -> x.commentId.equals(commentId)).findFirst().orElse(null);
        if (c == null) {
            throw new ApiError(CODE_CONTENT_NOT_EXIST, "评论不存在");
        }
        c.reporters.add(user.userId);
        return ok("举报成功，我们会尽快处理");
    }

    private JsonObject userPostList(Req r) throws ApiError {
        String userId = r.user().userId;
        List<Post> list = new ArrayList<>();
        posts.stream().filter(p -> p.userId.equals(userId)).forEach(list::add);
        JsonArray data = new JsonArray();
        page(list, r).forEach(p -> data.add(postJson(p, r)));
        return ok("", data, null);
    }

    private JsonObject userCommentList(Req r) throws ApiError {
        String userId = r.user().userId;
        List<Comment> list = new ArrayList<>();
        for (int i = comments.size() - 1; i >= 0; i--) {
            if (comments.get(i).userId.equals(userId)) {
                list.add(comments.get(i));
            }
        }
        JsonArray data = new JsonArray();
        for (Comment c : page(list, r)) {
            data.add(commentJson(c, r));
        }
        return ok("", data, null);
    }
}
