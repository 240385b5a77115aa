package net.renretro.game.client.mod;

import static org.junit.jupiter.api.Assertions.fail;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import net.renretro.game.client.mod.neoforge.RocketClientModNeoForge;
import stub.rocket.RocketServer;

/**
 * The stand-in game with the mod in a process of its own, driven through the runner's commands.
 */
final class GameProcess implements AutoCloseable {

    static final Path GAME_DIR = Path.of("").toAbsolutePath();
    static final Path DATA_DIR = GAME_DIR.resolve("../../rocket-server/data").normalize();

    private final Process process;
    private final Writer input;
    private final BlockingQueue<String> output = new LinkedBlockingQueue<>();

    GameProcess(Path gameDir, Map<String, String> environment, String... runnerArgs) throws IOException {
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), "stub.minecraft.GameRunner"));
        command.addAll(List.of(runnerArgs));
        command.add(RocketClientModNeoForge.class.getName());
        ProcessBuilder builder = new ProcessBuilder(command).directory(gameDir.toFile()).redirectError(ProcessBuilder.Redirect.INHERIT);
        builder.environment().putAll(environment);
        process = builder.start();
        input = process.outputWriter();
        Thread reader = new Thread(() -> {
            try {
                new BufferedReader(new InputStreamReader(process.getInputStream())).lines().forEach(output::add);
            } catch (UncheckedIOException ended) {
            }
        });
        reader.setDaemon(true);
        reader.start();
        read();
    }

    /** Runs one command and gives what it printed. */
    String command(String command) throws IOException {
        input.write(command + "\n");
        input.flush();
        return read();
    }

    private String read() {
        StringBuilder lines = new StringBuilder();
        try {
            for (String line; (line = output.poll(60, TimeUnit.SECONDS)) != null; lines.append(line).append('\n')) {
                if (line.equals(">")) {
                    return lines.toString();
                }
            }
        } catch (InterruptedException ignored) {
        }
        return fail("The game gave no prompt; it printed:\n" + lines);
    }

    /**
     * Presses the title screen's button until the screen shows the expected text: a button made
     * before the connection and version check finished holds the earlier state, and going back to
     * the title screen makes a new one.
     */
    String openFromTitle(String expected) throws IOException, InterruptedException {
        String shown = "";
        for (int attempt = 0; attempt < 40; attempt++) {
            command("click FTB Worlds");
            shown = command("show");
            if (shown.contains(expected)) {
                return shown;
            }
            command("click Cancel");
            command("click Close");
            Thread.sleep(500);
        }
        return fail("Never showed " + expected + "; last:\n" + shown);
    }

    /** Shows the screen until it holds the expected text. */
    String awaitShown(String expected) throws IOException, InterruptedException {
        String shown = "";
        for (int attempt = 0; attempt < 40 && !shown.contains(expected); attempt++) {
            Thread.sleep(250);
            shown = command("show");
        }
        return shown;
    }

    @Override
    public void close() throws IOException {
        process.destroy();
    }

    /** The stand-in service on the tests' port, answering from a copy of its data edited by the test. */
    static RocketServer serve(Path temp, Consumer<JsonObject> edit) throws IOException {
        Path data = Files.createDirectories(temp.resolve("data"));
        Files.copy(DATA_DIR.resolve("menus"), data.resolve("menus"));
        try (var menus = Files.list(DATA_DIR.resolve("menus"))) {
            for (Path menu : menus.toList()) {
                Files.copy(menu, data.resolve("menus").resolve(menu.getFileName()));
            }
        }
        JsonObject json = JsonParser.parseString(Files.readString(DATA_DIR.resolve("data.json"))).getAsJsonObject();
        edit.accept(json);
        Files.writeString(data.resolve("data.json"), json.toString());
        return RocketServer.start(18931, data);
    }

    /** Sends a query or mutation to the stand-in service over HTTP and gives its response. */
    static String post(String query) throws IOException, InterruptedException {
        JsonObject body = new JsonObject();
        body.addProperty("query", query);
        return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:18931/graphql"))
                        .header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString(body.toString())).build(),
                HttpResponse.BodyHandlers.ofString()).body();
    }
}
